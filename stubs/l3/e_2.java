/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the continuation
 * that records in the model tracker when its last use was measured (kind 1).
 */
package l3;

import app.runtime.uh;
import app.tasks.PendingTask;

public final class e_2 {
  private final uh tracker;

  public e_2(uh tracker, int kind) {
    this.tracker = tracker;
  }

  public Object a(PendingTask task) {
    Object elapsed = task.getResult();
    tracker.c = (Long) elapsed;
    return elapsed;
  }
}
