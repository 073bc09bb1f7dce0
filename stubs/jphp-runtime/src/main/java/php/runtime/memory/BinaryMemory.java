// Stand-in for the JPHP runtime: a PHP string of raw bytes.
package php.runtime.memory;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import php.runtime.Memory;

public class BinaryMemory extends Memory {
    private final byte[] bytes;

    public BinaryMemory(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getBinaryBytes(Charset charset) {
        return bytes;
    }

    @Override
    public String toString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
