// Stand-in for the JPHP runtime: a PHP array with string keys.
package php.runtime.memory;

import java.util.LinkedHashMap;
import java.util.Map;

import php.runtime.Memory;

public class ArrayMemory extends Memory {
    private final Map<String, Memory> map = new LinkedHashMap<>();

    public void put(String key, Memory value) {
        map.put(key, value);
    }

    public Memory valueOfIndex(String key) {
        return map.getOrDefault(key, NULL);
    }

    @Override
    public boolean toBoolean() {
        return !map.isEmpty();
    }

    /**
     * Lists the entries, unlike JPHP's ArrayMemory, which gives "Array".
     */
    @Override
    public String toString() {
        return map.toString();
    }
}
