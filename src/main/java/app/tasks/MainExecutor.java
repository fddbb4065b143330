/*
 * Runs tasks on the main thread.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainExecutor {
    /**
     * Each call makes a new Handler on the main looper and posts the runnable, so it runs later
     * even when called from the main thread.
     */
    public static final Executor EXECUTOR = runnable -> new Handler(Looper.getMainLooper()).post(runnable);

    private MainExecutor() {
    }
}
