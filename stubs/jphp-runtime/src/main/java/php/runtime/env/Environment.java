// Stand-in for the JPHP runtime: the environment that PHP objects live in.
package php.runtime.env;

/**
 * Holds nothing in this stub, unlike JPHP's Environment.
 */
public class Environment {
}
