// Stand-in for the JPHP runtime: the base of every PHP object that a Java class implements.
package php.runtime.lang;

import php.runtime.env.Environment;
import php.runtime.reflection.ClassEntity;

public abstract class BaseObject {
    protected final Environment env;
    protected final ClassEntity clazz;

    public BaseObject(Environment env, ClassEntity clazz) {
        this.env = env;
        this.clazz = clazz;
    }
}
