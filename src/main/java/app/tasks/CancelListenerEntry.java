/*
 * A PendingTask listener that reports cancellation to a t2.b_2 callback on its executor.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class CancelListenerEntry implements PendingTask.Listener {
    public final Executor executor;
    public final t2.b_2 listener;

    public CancelListenerEntry(Executor executor, t2.b_2 listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(PendingTask task) {
        if (task.isCanceled()) {
            executor.execute(listener::b);
        }
    }
}
