/*
 * Stand-in for the ML Kit runtime (not served by any registry here): a stopwatch.
 */
package app.runtime;

public final class dh {
  private long started;

  public void c() { started = System.nanoTime(); }

  public long a() { return System.nanoTime() - started; }
}
