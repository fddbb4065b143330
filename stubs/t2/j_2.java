/*
 * Stand-in for the ML Kit runtime (not served by any registry here): a continuation: once
 * a task completes, its continuation runs on the executor and completes the next task with its
 * answer or its error.
 */
package t2;

import app.tasks.PendingTask;

import java.util.concurrent.Executor;

public final class j_2 implements PendingTask.Listener {
  private final Executor executor;
  private final l3.e_2 continuation;
  private final PendingTask next;

  public j_2(Executor executor, l3.e_2 continuation, PendingTask next) {
    this.executor = executor;
    this.continuation = continuation;
    this.next = next;
  }

  @Override
  public void onComplete(PendingTask task) {
    executor.execute(() -> {
      try {
        next.setResult(continuation.a(task));
      } catch (RuntimeException e) {
        next.setException(e);
      }
    });
  }
}
