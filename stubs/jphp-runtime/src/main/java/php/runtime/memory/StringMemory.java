// Stand-in for the JPHP runtime: a PHP string.
package php.runtime.memory;

import php.runtime.Memory;

public class StringMemory extends Memory {
    private final String value;

    public StringMemory(String value) {
        this.value = value;
    }

    public static Memory valueOf(String value) {
        return new StringMemory(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
