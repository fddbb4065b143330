/*
 * Stand-in for the ML Kit runtime (not served by any registry here): makes the close
 * guards of translators, all on its queue a.
 */
package f3;

public final class b_2 {
  public final a_2 a = new a_2();
}
