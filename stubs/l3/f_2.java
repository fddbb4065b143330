/*
 * Stand-in for the ML Kit runtime (not served by any registry here): model support: a
 * tracks the use of the translate models.
 */
package l3;

public final class f_2 {
  public final app.runtime.uh a = new app.runtime.uh();
}
