/*
 * Stand-in for the task library's failure listener, as app.tasks.PendingTask calls it.
 */
package t2;

public interface d {
    void c(Exception exception);
}
