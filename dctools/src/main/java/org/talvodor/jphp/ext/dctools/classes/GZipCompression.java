/*
 * Gives PHP scripts a gzip round trip. Compress gzips the bytes of a value and returns Base64
 * text, and Decompress Base64-decodes that text and un-gzips it into binary. Both methods return
 * FALSE instead of throwing on any failure, whether from Base64, the gzip format or I/O.
 */
package org.talvodor.jphp.ext.dctools.classes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import php.runtime.Memory;
import php.runtime.annotation.Reflection;
import php.runtime.env.Environment;
import php.runtime.lang.BaseObject;
import php.runtime.memory.BinaryMemory;
import php.runtime.memory.StringMemory;
import php.runtime.reflection.ClassEntity;

@Reflection.Name("GZipCompression")
@Reflection.Namespace("DCToolsExtension")
public class GZipCompression extends BaseObject {
    public GZipCompression(Environment env, ClassEntity clazz) {
        super(env, clazz);
    }

    @Reflection.Signature
    public static Memory Decompress(String compressed) {
        try {
            byte[] compressedBytes = Base64.getDecoder().decode(compressed);

            ByteArrayInputStream bais = new ByteArrayInputStream(compressedBytes);
            // The constructor reads and checks the gzip header at once, so input that is not gzip
            // fails here and yields FALSE.
            GZIPInputStream gzipInputStream = new GZIPInputStream(bais);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[0x400];

            int bytesRead;
            try {
                // read() returns -1 at end of stream, after the gzip trailer has been checked.
                while ((bytesRead = gzipInputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                // Closes the stream even when a read throws.
                gzipInputStream.close();
            }

            return new BinaryMemory(byteArrayOutputStream.toByteArray());
        } catch (Exception ignored) {
            return Memory.FALSE;
        }
    }

    @Reflection.Signature
    public static Memory Compress(Memory data) {
        try {
            // String values are turned into bytes as UTF-8 before compression.
            byte[] dataToBytes = data.getBinaryBytes(StandardCharsets.UTF_8);

            ByteArrayInputStream bais = new ByteArrayInputStream(dataToBytes);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            byte[] buffer = new byte[0x400];

            int bytesRead;
            while ((bytesRead = bais.read(buffer)) != -1) {
                gzipOutputStream.write(buffer, 0, bytesRead);
            }

            // Closing writes the remaining compressed data and the gzip trailer. Reading the
            // buffer before this would give a truncated stream.
            gzipOutputStream.close();

            return StringMemory.valueOf(Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray()));
        } catch (Exception ignored) {
            return Memory.FALSE;
        }
    }
}
