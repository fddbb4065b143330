/*
 * One background thread shared by the log tasks; each task runs after the ones queued before it.
 * It is the same thread as app.core.BackgroundExecutor's.
 */
package app.platform;

import app.core.BackgroundExecutor;

import java.util.concurrent.Executor;

public final class SharedExecutor implements Executor {
    public static final SharedExecutor INSTANCE = new SharedExecutor();

    @Override
    public void execute(Runnable task) {
        BackgroundExecutor.INSTANCE.execute(task);
    }
}
