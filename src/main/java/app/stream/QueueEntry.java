/*
 * One queued unit of work: the runnable, and the wrapper of the target it runs for (null when it
 * runs for none). key is the target's key, which keeps the entries of one target on one worker.
 */
package app.stream;

import app.dispatch.MultiTypeWrapper;

public final class QueueEntry {
    public final MultiTypeWrapper wrapper;
    public final Runnable runnable;

    public QueueEntry(MultiTypeWrapper wrapper, Runnable runnable) {
        this.wrapper = wrapper;
        this.runnable = runnable;
    }

    public Integer key() {
        return wrapper == null ? null : ((Target) wrapper.payload).key();
    }
}
