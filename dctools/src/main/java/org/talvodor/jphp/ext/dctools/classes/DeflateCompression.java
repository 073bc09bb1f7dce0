/*
 * Gives PHP scripts a deflate round trip. Compress deflates the bytes of a value and returns them
 * as Base64 text, and Decompress Base64-decodes that text and inflates it back into binary. Both
 * use the default zlib wrapper, so each accepts what the other produces, and both return FALSE on
 * failure.
 */
package org.talvodor.jphp.ext.dctools.classes;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import php.runtime.Memory;
import php.runtime.annotation.Reflection;
import php.runtime.env.Environment;
import php.runtime.lang.BaseObject;
import php.runtime.memory.BinaryMemory;
import php.runtime.memory.StringMemory;
import php.runtime.reflection.ClassEntity;

@Reflection.Namespace("DCToolsExtension")
@Reflection.Name("DeflateCompression")
public class DeflateCompression extends BaseObject {
    public DeflateCompression(Environment env, ClassEntity clazz) {
        super(env, clazz);
    }

    @Reflection.Signature
    public static Memory Compress(Memory dataMem) {
        try {
            byte[] dataBytes = dataMem.getBinaryBytes(StandardCharsets.UTF_8);
            // A default Deflater writes the zlib header and checksum, which the default Inflater
            // in Decompress expects.
            Deflater deflater = new Deflater();

            deflater.setInput(dataBytes);
            // finish() marks the input as complete, so deflate() flushes everything and finished()
            // eventually becomes true, ending the loop below.
            deflater.finish();

            // The input length only sets the starting capacity, and the stream grows as needed.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(dataBytes.length);
            byte[] buffer = new byte[0x400];

            while (!deflater.finished()) {
                // deflate() returns how many bytes it put into the buffer, so only that many are
                // copied out.
                int compressedSize = deflater.deflate(buffer);
                byteArrayOutputStream.write(buffer, 0, compressedSize);
            }
            deflater.end();

            byteArrayOutputStream.close();
            byte[] compressedArray = byteArrayOutputStream.toByteArray();

            return StringMemory.valueOf(Base64.getEncoder().encodeToString(compressedArray));
        } catch (Exception e) {
            return Memory.FALSE;
        }
    }

    @Reflection.Signature
    public static Memory Decompress(String compressedDataString) {
        Inflater decompresser = new Inflater();
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into
            // FALSE.
            byte[] compressedDataBytes = Base64.getDecoder().decode(compressedDataString);

            decompresser.setInput(compressedDataBytes);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(compressedDataBytes.length);
            byte[] buffer = new byte[0x400];

            while(!decompresser.finished()) {
                int decompressedSize = decompresser.inflate(buffer);
                // Truncated or dictionary-based input can never finish.
                if (decompressedSize == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    // Throwing here sends control to the FALSE return instead of looping forever
                    // on zero-byte inflates.
                    throw new DataFormatException();
                }
                byteArrayOutputStream.write(buffer, 0, decompressedSize);
            }

            byteArrayOutputStream.close();
            byte[] decompressedArray = byteArrayOutputStream.toByteArray();

            return new BinaryMemory(decompressedArray);
        } catch (Exception e) {
            return Memory.FALSE;
        } finally {
            // Releases the Inflater's native memory on both the success and the FALSE path.
            decompresser.end();
        }
    }
}
