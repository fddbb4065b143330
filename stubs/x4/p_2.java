/*
 * Stand-in for an outside library that no registry here serves (the Kotlin runtime): a function of two arguments.
 */
package x4;

public interface p_2 {
    Object h(Object first, Object second);
}
