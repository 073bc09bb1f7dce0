// Stand-in for the JPHP runtime: a registered PHP class, created and called as PHP code would.
package php.runtime.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import php.runtime.Memory;
import php.runtime.annotation.Reflection;
import php.runtime.env.Environment;
import php.runtime.lang.BaseObject;

public class ClassEntity {
    private final String name;
    private final Class<? extends BaseObject> nativeClass;

    public ClassEntity(String name, Class<? extends BaseObject> nativeClass) {
        this.name = name;
        this.nativeClass = nativeClass;
    }

    public String getName() {
        return name;
    }

    /** PHP's new: the (Environment, ClassEntity) constructor, then __construct with the arguments where there is one. */
    public BaseObject newObject(Environment env, Object... args) throws Exception {
        BaseObject object = nativeClass.getConstructor(Environment.class, ClassEntity.class).newInstance(env, this);
        Method constructor = findMethod("__construct", args.length);
        if (constructor != null) {
            invoke(constructor, object, args);
        }
        return object;
    }

    /** Calls a Signature method by name (instance null for a static one). */
    public Object callMethod(BaseObject instance, String method, Object... args) throws Exception {
        Method target = findMethod(method, args.length);
        if (target == null) {
            throw new NoSuchMethodException("Call to undefined method " + name + "::" + method + "()");
        }
        return invoke(target, instance, args);
    }

    /** A Memory parameter gets its argument wrapped. */
    private static Object invoke(Method target, BaseObject instance, Object[] args) throws Exception {
        Object[] values = args.clone();
        for (int i = 0; i < values.length; i++) {
            if (target.getParameterTypes()[i] == Memory.class) {
                values[i] = Memory.wrap(values[i]);
            }
        }
        try {
            return target.invoke(instance, values);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * Matches by name and exact argument count only, so a method is missed when a caller leaves
     * out an optional parameter; PHP would fill that parameter with its default.
     */
    private Method findMethod(String method, int argumentCount) {
        for (Method candidate : nativeClass.getMethods()) {
            if (candidate.getName().equalsIgnoreCase(method) && candidate.getParameterCount() == argumentCount
                    && candidate.isAnnotationPresent(Reflection.Signature.class)) {
                return candidate;
            }
        }
        return null;
    }
}
