/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the options a
 * translator'"'"'s events carry: its language pair a.
 */
package app.runtime;

public final class hg {
  public final c2.e_2 a;

  public hg(c2.e_2 pair) { this.a = pair; }

  @Override
  public String toString() { return a.a + ">" + a.b; }
}
