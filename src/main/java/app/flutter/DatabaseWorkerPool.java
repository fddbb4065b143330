/*
 * Runs queued tasks on a fixed set of named handler-thread workers, which start creates as idle.
 * enqueue adds a task and offers the queue to each idle worker. dispatch then marks the worker busy,
 * binds the task's key to it and posts the task, so a bound key keeps its tasks on one worker. clear
 * quits every worker thread.
 */
package app.flutter;

import android.os.HandlerThread;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public final class DatabaseWorkerPool implements app.stream.TaskQueue {
    
    public final int workerCount;
    /**
     * The pool methods cast these fields back to collections, so they work only on instances built
     * by the first constructor.
     */
    public final Serializable idleWorkers;
    public final Serializable busyWorkers;
    public final Serializable pendingTasks;
    public final Serializable tasksByKey;
    public final int threadPriority;

    public final Object tag;

    public DatabaseWorkerPool(int workerCount, int threadPriority) {
        this.pendingTasks = new LinkedList();
        this.idleWorkers = new HashSet();
        this.busyWorkers = new HashSet();
        this.tasksByKey = new HashMap();
        this.workerCount = workerCount;
        this.tag = "Sqflite";
        this.threadPriority = threadPriority;
    }

    // Holds plain values in the same fields when used as a value object
    public DatabaseWorkerPool(Integer tag, int workerCount, Boolean busyWorkers, Integer pendingTasks,
            int threadPriority, Integer idleWorkers, Boolean tasksByKey) {
        this.tag = tag;
        this.workerCount = workerCount;
        this.busyWorkers = busyWorkers;
        this.pendingTasks = pendingTasks;
        this.threadPriority = threadPriority;
        this.idleWorkers = idleWorkers;
        this.tasksByKey = tasksByKey;
    }


    /**
     * The idle set is copied because dispatch removes workers from it during the loop. With one
     * new task and two idle workers, the first eligible worker takes it and the second finds
     * nothing.
     */
    @Override
    public synchronized void enqueue(app.stream.QueueEntry task) {
        LinkedList pendingTasks = (LinkedList)this.pendingTasks;
        pendingTasks.add(task);
        Iterator workerIterator = new HashSet((HashSet)this.idleWorkers).iterator();
        while (workerIterator.hasNext()) {
            app.stream.WorkerThread worker = (app.stream.WorkerThread) workerIterator.next();
            dispatch(worker);
        }
    }

    /**
     * Returns the first queued task that has no key, an unbound key, or a key bound to this
     * worker. If key K is bound to worker A, worker B skips that task and may take a later one.
     */
    public synchronized app.stream.QueueEntry dequeueFor(app.stream.WorkerThread worker) {
        ListIterator iterator = ((LinkedList)this.pendingTasks).listIterator();
        while (iterator.hasNext()) {
            app.stream.QueueEntry task = (app.stream.QueueEntry) iterator.next();
            Object key = task.key();
            app.stream.WorkerThread boundWorker = null;
            if (key != null) {
                boundWorker = (app.stream.WorkerThread) ((HashMap)this.tasksByKey).get(task.key());
            }
            // A task bound to another worker has to wait for that worker
            if (boundWorker == null || boundWorker == worker) {
                iterator.remove();
                return task;
            }
        }
        return null;
    }

    /**
     * The key is bound before posting, so later dequeueFor calls see it, and with no eligible task
     * the worker stays idle.
     */
    public synchronized void dispatch(app.stream.WorkerThread worker) {
        app.stream.QueueEntry task = dequeueFor(worker);
        if (task != null) {
            ((HashSet)this.busyWorkers).add(worker);
            ((HashSet)this.idleWorkers).remove(worker);
            if (task.key() != null) {
                ((HashMap)this.tasksByKey).put(task.key(), worker);
            }
            worker.handler.post(new app.stream.DispatchTask(0, worker, task));
        }
    }

    /**
     * Workers are named tag plus index, for example "Sqflite0" and "Sqflite1" for two, and a
     * second call adds another full set.
     */
    @Override
    public synchronized void start() {
        for (int index = 0; index < this.workerCount; index++) {
            String name = (String)this.tag + index;
            app.stream.WorkerThread worker = new app.stream.WorkerThread(name, this.threadPriority);
            app.stream.DispatchTask startTask = new app.stream.DispatchTask(this, worker);
            worker.start(startTask);
            ((HashSet)this.idleWorkers).add(worker);
        }
    }

    /**
     * Quits idle and busy threads under each worker's lock and clears thread and handler. Workers stay in
     * their sets, and any with thread already null are skipped, so a repeated call changes nothing.
     */
    @Override
    public synchronized void clear() {
        Iterator idleIterator = ((HashSet)this.idleWorkers).iterator();
        while (idleIterator.hasNext()) {
            app.stream.WorkerThread worker = (app.stream.WorkerThread) idleIterator.next();
            synchronized (worker) {
                HandlerThread thread = worker.thread;
                if (thread != null) {
                    thread.quit();
                    worker.thread = null;
                    worker.handler = null;
                }
            }
        }
        Iterator busyIterator = ((HashSet)this.busyWorkers).iterator();
        while (busyIterator.hasNext()) {
            app.stream.WorkerThread worker = (app.stream.WorkerThread) busyIterator.next();
            synchronized (worker) {
                HandlerThread thread = worker.thread;
                if (thread != null) {
                    thread.quit();
                    worker.thread = null;
                    worker.handler = null;
                }
            }
        }
    }
}
