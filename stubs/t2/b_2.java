/*
 * Stand-in for the task library's cancellation listener, as app.tasks.PendingTask calls it.
 */
package t2;

public interface b_2 {
    void b();
}
