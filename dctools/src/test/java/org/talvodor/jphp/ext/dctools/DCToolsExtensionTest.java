/*
 * Checks that the extension registers its four classes, and that the two compression classes
 * round-trip text and raw bytes and answer false on bad input. A static block registers once into
 * one shared CompileScope. call invokes a static method by PHP class name. The truncation test
 * runs under a timeout, so a decoder that waits for more input fails the test instead of hanging
 * it.
 */
package org.talvodor.jphp.ext.dctools;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import php.runtime.Memory;
import php.runtime.env.CompileScope;
import php.runtime.memory.BinaryMemory;

class DCToolsExtensionTest {
    private static final CompileScope SCOPE = new CompileScope();

    static {
        // Runs once, before any test, and fills SCOPE; the tests only read it afterwards.
        new DCToolsExtension().onRegister(SCOPE);
    }

    private static Object call(String className, String method, Object argument) throws Exception {
        // The null instance makes this a static call; an unregistered class name fails the test
        // here rather than returning a value.
        return SCOPE.findClass("DCToolsExtension\\" + className).callMethod(null, method, argument);
    }

    @Test
    void registersAllFourClassesByTheirPhpNames() {
        for (String name : new String[] {"AES128ECBEncryption", "DeflateCompression", "DraggableTable", "GZipCompression"}) {
            assertNotNull(SCOPE.findClass("DCToolsExtension\\" + name), name);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"DeflateCompression", "GZipCompression"})
    void compressedTextAndBytesComeBack(String name) throws Exception {
        Object compressed = call(name, "Compress", "hello hello hello");
        assertEquals("hello hello hello", call(name, "Decompress", compressed.toString()).toString());

        // Not valid UTF-8, since 0xff never occurs in UTF-8, so any pass through text would change
        // these bytes and only a byte-exact path gets them back.
        byte[] notText = {(byte) 0xff, 0, (byte) 0xc3, 0x28, (byte) 0x80};
        compressed = call(name, "Compress", new BinaryMemory(notText));
        // Compares the raw bytes of the returned Memory, not its text, which would have replaced
        // the invalid bytes.
        assertArrayEquals(notText, ((Memory) call(name, "Decompress", compressed.toString())).getBinaryBytes(UTF_8));
    }

    @ParameterizedTest
    @ValueSource(strings = {"DeflateCompression", "GZipCompression"})
    void decompressAnswersFalseForInputThatIsNotBase64OrNotCompressed(String name) throws Exception {
        // assertSame demands the FALSE constant itself, not just any value that looks false, such
        // as an empty string.
        assertSame(Memory.FALSE, call(name, "Decompress", "not base64!"));
        // This is valid Base64 whose bytes are not a compressed stream, so the false must come
        // from decompression and not from decoding.
        assertSame(Memory.FALSE, call(name, "Decompress", Base64.getEncoder().encodeToString("plain bytes".getBytes(UTF_8))));
    }

    @Test
    void deflateAnswersFalseForTruncatedInputWithoutHanging() throws Exception {
        // Compress returns Base64 text; decoding it yields the raw compressed bytes that are cut
        // below.
        byte[] full = Base64.getDecoder().decode(call("DeflateCompression", "Compress", "hello world ".repeat(50)).toString());
        // Integer halving: a length of 31 keeps 15 bytes. Either way the stream loses its end.
        String truncated = Base64.getEncoder().encodeToString(Arrays.copyOf(full, full.length / 2));
        // Preemptive: the call runs on another thread and is abandoned after five seconds, so a
        // stuck decoder fails the test instead of hanging the build.
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> assertSame(Memory.FALSE, call("DeflateCompression", "Decompress", truncated)));
    }
}
