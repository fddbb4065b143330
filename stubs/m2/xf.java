/*
 * Stand-in for the ML Kit runtime (not served by any registry here): gives the tracker
 * that a translator's close guard reports to.
 */
package m2;

public final class xf {
  private static final tf TRACKER = new tf();

  public static tf a() { return TRACKER; }
}
