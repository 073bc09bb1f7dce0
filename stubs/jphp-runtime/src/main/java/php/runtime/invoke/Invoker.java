// Stand-in for the JPHP runtime: a PHP callable handed to Java code.
package php.runtime.invoke;

import php.runtime.Memory;

/**
 * An interface here, so a lambda can be one; in JPHP, Invoker is an abstract class.
 */
public interface Invoker {
    Memory call(Memory... args);

    default Memory callAny(Object... args) {
        Memory[] values = new Memory[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = Memory.wrap(args[i]);
        }
        Memory result = call(values);
        return result == null ? Memory.NULL : result;
    }
}
