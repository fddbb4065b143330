/*
 * Queue contract for entries; post wraps a non-null owner in a MultiTypeWrapper, leaves the
 * wrapper null otherwise, and enqueues the result.
 */
package app.stream;

import app.dispatch.MultiTypeWrapper;

public interface TaskQueue {
    void clear();

    void enqueue(QueueEntry entry);

    void start();

    default void post(Target owner, Runnable runnable) {
        MultiTypeWrapper wrapper = owner != null ? new MultiTypeWrapper(15, owner) : null;
        QueueEntry entry = new QueueEntry(wrapper, runnable);
        enqueue(entry);
    }

}
