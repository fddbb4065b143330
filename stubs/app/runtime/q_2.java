/*
 * Stand-in for a runtime helper (not served by any registry here) whose static b is read before a
 * file attribute is handed out.
 */
package app.runtime;

public final class q_2 {
  public static final Object b = new Object();
}
