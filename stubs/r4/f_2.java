/*
 * Stand-in for an outside library that no registry here serves (the Kotlin runtime): a function that is also a lambda.
 */
package r4;

public abstract class f_2 implements x4.p_2 {
}
