/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the source of a
 * task that its owner completes: a is the task.
 */
package t2;

public final class g_2 {
  public final app.tasks.PendingTask a = new app.tasks.PendingTask();
}
