// Stand-in for the JPHP runtime: a PHP value.
package php.runtime;

import java.nio.charset.Charset;

import php.runtime.memory.StringMemory;

public abstract class Memory {
    /**
     * NULL and FALSE are both empty strings here; JPHP gives each a type of its own.
     */
    public static final Memory NULL = new StringMemory("");
    public static final Memory FALSE = new StringMemory("");
    public static final Memory TRUE = new StringMemory("1");

    /** A Java value as PHP holds it: null as NULL, a Memory as it is, anything else as its text. */
    public static Memory wrap(Object value) {
        return value == null ? NULL : value instanceof Memory ? (Memory) value : StringMemory.valueOf(value.toString());
    }

    /** PHP's truth: the empty string and "0" are false. */
    public boolean toBoolean() {
        String text = toString();
        return !text.isEmpty() && !text.equals("0");
    }

    public byte[] getBinaryBytes(Charset charset) {
        return toString().getBytes(charset);
    }

    @Override
    public abstract String toString();
}
