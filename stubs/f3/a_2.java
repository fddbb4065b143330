/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the queue of the
 * close guards of translators.
 */
package f3;

public final class a_2 extends java.lang.ref.ReferenceQueue<Object> {}
