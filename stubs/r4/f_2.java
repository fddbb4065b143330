/*
 * Stand-in for a class of the Kotlin runtime that Kotlin code can't name (it is internal there):
 * a suspend lambda, a function of two arguments, the second its continuation.
 */
package r4;

public abstract class f_2 implements kotlin.jvm.functions.Function2<Object, Object, Object> {
}
