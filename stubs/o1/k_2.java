/*
 * Stand-in for the ML Kit runtime (not served by any registry here): one log entry of a
 * translator: b its event details, c its language-pair options.
 */
package o1;

public final class k_2 {
  public app.runtime.pb b;
  public app.runtime.hg c;

  @Override
  public String toString() { return c + " " + b; }
}
