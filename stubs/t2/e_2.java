/*
 * Stand-in for the task library's success listener, as app.tasks.PendingTask calls it.
 */
package t2;

public interface e_2 {
    void d(Object value);
}
