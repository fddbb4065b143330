/*
 * Stand-in for the ML Kit runtime (not served by any registry here): one check of the
 * model tracker: it completes its task with the time since the stopwatch started.
 */
package app.runtime;

import java.util.Date;

public final class th implements Runnable {
  private final dh stopwatch;
  private final t2.g_2 completion;

  public th(uh tracker, Date date, long interval, dh stopwatch, t2.g_2 completion) {
    this.stopwatch = stopwatch;
    this.completion = completion;
  }

  @Override
  public void run() {
    completion.a.setResult(stopwatch.a());
  }
}
