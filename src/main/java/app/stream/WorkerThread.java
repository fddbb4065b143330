/*
 * Holds one named background thread with its own Handler, the queue entry it last ran, and a start
 * task that DispatchTask kind 0 runs after each entry.
 */
package app.stream;

import android.os.Handler;
import android.os.HandlerThread;

public final class WorkerThread {
    public Handler handler;
    public QueueEntry current;
    public final String name;
    public final int priority;
    public HandlerThread thread;
    public DispatchTask startTask;

    public WorkerThread(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public final synchronized void start(DispatchTask startTask) {
        this.thread = new HandlerThread(name, priority);
        thread.start();
        handler = new Handler(thread.getLooper());
        this.startTask = startTask;
    }
}
