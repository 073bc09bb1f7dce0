// Stand-in for the JPHP runtime: the base of an extension, which registers its classes into a scope.
package php.runtime.ext.support;

import php.runtime.annotation.Reflection;
import php.runtime.env.CompileScope;
import php.runtime.lang.BaseObject;
import php.runtime.reflection.ClassEntity;

public abstract class Extension {
    public enum Status { EXPERIMENTAL, BETA, STABLE }

    public abstract Status getStatus();

    public String[] getPackageNames() {
        return new String[0];
    }

    public abstract void onRegister(CompileScope scope);

    /** Records the class under its PHP name, Namespace\Name from its annotations. */
    public void registerClass(CompileScope scope, Class<? extends BaseObject> clazz) {
        String name = clazz.getAnnotation(Reflection.Namespace.class).value() + "\\"
                + clazz.getAnnotation(Reflection.Name.class).value();
        scope.registerClass(new ClassEntity(name, clazz));
    }
}
