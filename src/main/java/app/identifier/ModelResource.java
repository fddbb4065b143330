/*
 * The language identification model shared by the identifiers: refCount counts the identifiers
 * using it, warmedUp tells whether it has been loaded. submit runs one identification on an
 * executor unless its token is cancelled first.
 */
package app.identifier;

import app.runtime.CancelToken;
import app.tasks.PendingTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ModelResource {
    public final AtomicInteger refCount = new AtomicInteger();
    public final AtomicBoolean warmedUp = new AtomicBoolean();

    public PendingTask submit(Executor executor, Callable<String> work, CancelToken token) {
        PendingTask task = new PendingTask();
        executor.execute(() -> {
            if (token.isCanceled()) {
                task.cancel();
                return;
            }
            try {
                task.setResult(work.call());
            } catch (Exception e) {
                task.setException(e);
            }
        });
        return task;
    }
}
