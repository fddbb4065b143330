/*
 * Runs background work such as telemetry on one daemon thread.
 */
package app.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The single enum constant is the one shared instance, so every caller queues on the same thread.
 */
public enum BackgroundExecutor implements Executor {
    INSTANCE;

    /**
     * Tasks run one at a time in submission order, and the daemon thread does not keep the process
     * from exiting, so queued work may never run.
     */
    private final ExecutorService service = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "background");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void execute(Runnable command) {
        service.execute(command);
    }
}
