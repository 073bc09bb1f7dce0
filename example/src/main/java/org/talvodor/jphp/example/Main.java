/*
 * Runs one of three demos, chosen by the first argument. Each demo registers a single extension
 * into a fresh CompileScope and then drives its classes through ClassEntity, as PHP code would.
 * dctools encrypts and decrypts the text with a key, then round-trips it through both compressors.
 * winfx styles an AWT frame that it finds by title. discord connects rich presence and prints
 * events until Enter is pressed.
 */
package org.talvodor.jphp.example;

import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Arrays;

import org.talvodor.jphp.ext.dctools.DCToolsExtension;
import org.talvodor.jphp.ext.kdiscordextension.KDiscordExtension;
import org.talvodor.jphp.ext.winfx.WinFXExtension;

import php.runtime.Memory;
import php.runtime.env.CompileScope;
import php.runtime.env.Environment;
import php.runtime.ext.support.Extension;
import php.runtime.invoke.Invoker;
import php.runtime.lang.BaseObject;
import php.runtime.reflection.ClassEntity;

/**
 * Plays the JPHP runtime's part: registers one extension into a scope, then creates and calls its
 * classes by their PHP names, as PHP code would.
 */
public class Main {
    /**
     * Shared by every newObject call in the demos.
     */
    private static final Environment ENV = new Environment();

    public static void main(String[] args) throws Exception {
        // With no arguments, the empty string selects usage. args[1] and later are read without a
        // length check, so a known command given too few arguments ends in
        // ArrayIndexOutOfBoundsException.
        switch (args.length == 0 ? "" : args[0]) {
            case "dctools" -> dctools(args[1], args[2]);
            case "winfx" -> winfx(args[1]);
            case "discord" -> discord(args[1], args[2], args[3]);
            default -> System.err.println("usage: dctools <key> <text> | winfx <title> | discord <applicationId> <details> <state>");
        }
    }

    /**
     * A fresh scope for each demo, so only the one extension's classes can be found in it.
     */
    private static CompileScope register(Extension extension) {
        CompileScope scope = new CompileScope();
        extension.onRegister(scope);
        return scope;
    }

    private static void print(String label, Object value) {
        // Compared by identity with FALSE, which the compressors return on failure and which would
        // otherwise print as nothing.
        System.out.println(label + ": " + (value == Memory.FALSE ? "false" : value));
    }

    private static void dctools(String key, String text) throws Exception {
        CompileScope scope = register(new DCToolsExtension());
        ClassEntity aes = scope.findClass("DCToolsExtension\\AES128ECBEncryption");
        // The key goes to the PHP constructor, and the same cipher object then both encrypts and
        // decrypts.
        BaseObject cipher = aes.newObject(ENV, key);
        Object encrypted = aes.callMethod(cipher, "Encrypt", text);
        print("AES128ECBEncryption->Encrypt", encrypted);
        // Decrypt gets the text of the Encrypt result, as a PHP caller would pass a string.
        print("AES128ECBEncryption->Decrypt", aes.callMethod(cipher, "Decrypt", encrypted.toString()));
        for (String name : new String[] {"DeflateCompression", "GZipCompression"}) {
            ClassEntity compression = scope.findClass("DCToolsExtension\\" + name);
            // The null instance calls Compress and Decompress as static methods, with no object
            // made.
            Object compressed = compression.callMethod(null, "Compress", text);
            print(name + "::Compress", compressed);
            print(name + "::Decompress", compression.callMethod(null, "Decompress", compressed.toString()));
        }
    }

    private static void winfx(String title) throws Exception {
        CompileScope scope = register(new WinFXExtension());
        Frame frame = new Frame(title);
        frame.setSize(300, 200);
        frame.setVisible(true);
        // sync flushes the window system's pending requests, so the frame is shown before the
        // calls below, which get only its title and not the Frame.
        Toolkit.getDefaultToolkit().sync();
        // finally disposes the frame even when a call throws, so the AWT event thread does not
        // keep the program running.
        try {
            ClassEntity windowManager11 = scope.findClass(WinFXExtension.NS + "\\WindowManager11");
            windowManager11.callMethod(null, "setDarkMode", title, true);
            windowManager11.callMethod(null, "setBorderColor", title, 0x0000FF);
            windowManager11.callMethod(null, "setBackdropType", title, 2);
            scope.findClass(WinFXExtension.NS + "\\WindowManager10").callMethod(null, "setDarkMode", title, true);
        } finally {
            frame.dispose();
        }
    }

    private static void discord(String applicationId, String details, String state) throws Exception {
        ClassEntity kdiscord = register(new KDiscordExtension()).findClass(KDiscordExtension.NS + "\\KDiscord");
        BaseObject discord = kdiscord.newObject(ENV, applicationId);
        // These are the lowercased keys that on stores. Setting them before connect means the
        // ready callback cannot be missed.
        for (String event : new String[] {"ready", "current_user_update", "activity_join", "activity_invite", "error", "disconnected"}) {
            // Each callback prints its event and arguments and answers TRUE. For activity_invite,
            // a truthy answer is what lets the invite be accepted, as the invite test shows.
            kdiscord.callMethod(discord, "on", event, (Invoker) args -> {
                System.out.println(event + ": " + Arrays.toString(args));
                return Memory.TRUE;
            });
        }
        // Details and state are only stored here; they reach Discord with the activity once READY
        // arrives after connect.
        kdiscord.callMethod(discord, "setDetails", details);
        kdiscord.callMethod(discord, "setState", state);
        // connect returns at once and the work goes on in the IPC's coroutines, so the read below
        // is what keeps main alive.
        kdiscord.callMethod(discord, "connect");
        System.out.println("Connecting; press Enter to disconnect.");
        // Blocks until a byte arrives. At end of input, read returns -1 at once and the demo
        // disconnects immediately.
        System.in.read();
        // disconnect marks the close as asked for, so the disconnected callback fires but no
        // reconnect follows.
        kdiscord.callMethod(discord, "disconnect");
    }
}
