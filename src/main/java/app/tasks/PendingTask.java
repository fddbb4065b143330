/*
 * A task result that completes once, with a value, an exception or a cancellation. Listeners wait
 * in listenerQueue and run on their executors when the task completes (or at once if it already
 * has, through flushIfComplete).
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class PendingTask {
    /** Called on completion; each entry decides whether the outcome concerns it. */
    public interface Listener {
        void onComplete(PendingTask task);
    }

    /** Listeners not yet told of the outcome. */
    public static final class ListenerQueue {
        private final ArrayDeque<Listener> listeners = new ArrayDeque<>();

        public synchronized void enqueue(Listener listener) {
            listeners.add(listener);
        }

        /**
         * Polling takes each listener off the queue, so a listener is handed the outcome at most
         * once.
         */
        synchronized Listener poll() {
            return listeners.poll();
        }
    }

    public final ListenerQueue listenerQueue = new ListenerQueue();
    private final Object lock = new Object();
    /**
     * Whichever of setResult, setException or cancel first takes the lock sets this; it never goes
     * back to false.
     */
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;

    /**
     * A second completion throws IllegalStateException. The flush runs after the lock is released,
     * so listeners are not called while holding it.
     */
    public void setResult(Object value) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
        }
        flushIfComplete();
    }

    public void setException(Exception value) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            exception = value;
        }
        flushIfComplete();
    }

    /**
     * Unlike setResult and setException, returns false rather than throwing when the task is
     * already complete.
     */
    public boolean cancel() {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = true;
        }
        flushIfComplete();
        return true;
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    /**
     * Throws when the task is incomplete or canceled. When it failed, it throws
     * IllegalStateException with the stored exception as cause.
     */
    public Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new IllegalStateException("Task is already canceled");
            }
            if (exception != null) {
                throw new IllegalStateException(exception);
            }
            return result;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    /**
     * The listener fires only on success. It reads the result on the flushing thread and delivers
     * it on executor. The flush below means a listener added after completion still runs.
     */
    public PendingTask addSuccessListener(Executor executor, t2.e_2 listener) {
        listenerQueue.enqueue(task -> {
            if (task.isSuccessful()) {
                Object value = task.getResult();
                executor.execute(() -> listener.d(value));
            }
        });
        flushIfComplete();
        return this;
    }

    /**
     * Fires only when an exception was stored; a cancellation stores none, so failure listeners
     * skip it.
     */
    public PendingTask addFailureListener(Executor executor, t2.d listener) {
        listenerQueue.enqueue(task -> {
            Exception error = task.getException();
            if (error != null) {
                executor.execute(() -> listener.c(error));
            }
        });
        flushIfComplete();
        return this;
    }

    /** Hands the outcome to every queued listener once the task has completed. */
    public void flushIfComplete() {
        // Before completion this returns without running anything. Listeners queued meanwhile wait
        // for the completing call's flush. Each queued listener runs on the thread that calls
        // this.
        if (!isComplete()) {
            return;
        }
        Listener listener;
        while ((listener = listenerQueue.poll()) != null) {
            listener.onComplete(this);
        }
    }
}
