/*
 * Tests WindowManager10 and WindowManager11 end to end: the extension is registered once into a
 * shared CompileScope, one AWT frame is opened and found by FindWindow, the static PHP methods are
 * called through that scope, and each result is read back with DwmGetWindowAttribute. All tests
 * share that one window and its attributes, and no order is declared between them, so every test
 * sets a value itself before it reads it back.
 */
package org.talvodor.jphp.ext.winfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Frame;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.ptr.IntByReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import php.runtime.env.CompileScope;

/** Runs against the user32 and dwmapi stand-ins on an X display. */
class WinFXExtensionTest {
    private static final String TITLE = "WinFX test window";
    private static final int DARK_MODE = 20, BORDER_COLOR = 34, BACKDROP_TYPE = 38;
    private static final CompileScope SCOPE = new CompileScope();
    private static Frame frame;
    private static HWND window;

    /** The stand-in's DwmGetWindowAttribute, to read back what the setters set. */
    private interface Dwm extends Library {
        /**
         * A plain Library, not a StdCallLibrary, so JNA calls it with its default C calling
         * convention.
         */
        Dwm INSTANCE = Native.load("dwmapi", Dwm.class);

        NativeLong DwmGetWindowAttribute(HWND hwnd, int attribute, IntByReference value, int size);
    }

    @BeforeAll
    static void showWindow() throws Exception {
        new WinFXExtension().onRegister(SCOPE);
        frame = new Frame(TITLE);
        frame.setSize(200, 100);
        frame.setVisible(true);
        // Polls up to 50 times, 100 ms apart, so about five seconds, since the frame may not be on
        // the display yet when setVisible returns; window stays null if it never shows.
        for (int i = 0; i < 50 && (window = User32.INSTANCE.FindWindow(null, TITLE)) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(window, "the window shows on the X display");
    }

    @AfterAll
    static void closeWindow() {
        frame.dispose();
    }

    private static void call(String className, String method, Object... args) throws Exception {
        // The full PHP class name is the namespace, a backslash, then the short name; null is
        // passed as the object for these static methods.
        SCOPE.findClass(WinFXExtension.NS + "\\" + className).callMethod(null, method, args);
    }

    private static int attribute(int attribute) {
        IntByReference value = new IntByReference();
        // The result must be 0 (S_OK) before the value is used: a fresh IntByReference holds 0, so
        // a failed read would otherwise pass a check such as assertEquals(0,
        // attribute(DARK_MODE)).
        assertEquals(0, Dwm.INSTANCE.DwmGetWindowAttribute(window, attribute, value, 4).intValue(), "attribute is set");
        return value.getValue();
    }

    @Test
    void windowManager11SetsDarkModeOnAndOff() throws Exception {
        call("WindowManager11", "setDarkMode", TITLE, true);
        assertEquals(1, attribute(DARK_MODE));
        call("WindowManager11", "setDarkMode", TITLE, false);
        assertEquals(0, attribute(DARK_MODE));
    }

    @Test
    void windowManager11SetsBorderColorAndBackdropType() throws Exception {
        call("WindowManager11", "setBorderColor", TITLE, 0x0000FF);
        assertEquals(0x0000FF, attribute(BORDER_COLOR));
        call("WindowManager11", "setBackdropType", TITLE, 3);
        assertEquals(3, attribute(BACKDROP_TYPE));
    }

    @Test
    void windowManager10SetsDarkMode() throws Exception {
        call("WindowManager10", "setDarkMode", TITLE, false);
        assertEquals(0, attribute(DARK_MODE));
        call("WindowManager10", "setDarkMode", TITLE, true);
        assertEquals(1, attribute(DARK_MODE));
    }

    @Test
    void titleThatMatchesNoWindowExactlySetsNothing() throws Exception {
        call("WindowManager11", "setBorderColor", TITLE, 0x00FF00);
        String prefix = TITLE.substring(0, 5);
        // The prefix is "WinFX", which FindWindow does not match, as it compares whole titles.
        call("WindowManager11", "setBorderColor", prefix, 0x123456);
        call("WindowManager11", "setDarkMode", prefix, true);
        call("WindowManager10", "setDarkMode", prefix, true);
        assertEquals(0x00FF00, attribute(BORDER_COLOR));
    }
}
