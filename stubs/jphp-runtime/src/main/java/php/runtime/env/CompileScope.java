// Stand-in for the JPHP runtime: the scope that extensions register their classes into.
package php.runtime.env;

import java.util.HashMap;
import java.util.Map;

import php.runtime.reflection.ClassEntity;

public class CompileScope {
    private final Map<String, ClassEntity> classes = new HashMap<>();

    public void registerClass(ClassEntity entity) {
        classes.put(entity.getName().toLowerCase(), entity);
    }

    /** PHP class names are case-insensitive; null when none is registered under the name. */
    public ClassEntity findClass(String name) {
        return classes.get(name.toLowerCase());
    }
}
