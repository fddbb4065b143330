/*
 * The status upload state all translator loggers share: when the last status record was sent
 * (elapsedRealtime, -1 before the first) and the sender that uploads it.
 */
package app.telemetry;

import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

import app.compat.TranslateRequest;
import app.tasks.PendingTask;

public final class TranslateState {
    public interface Sender {
        PendingTask send(TranslateRequest request);
    }

    /** Hands the request to the log, where the status records of this build end up. */
    public static final TranslateState SHARED = new TranslateState(request -> {
        Log.i("MLKit", "status " + request);
        PendingTask task = new PendingTask();
        task.setResult(null);
        return task;
    });

    public final AtomicLong lastSentTime = new AtomicLong(-1L);
    public final Sender sender;

    public TranslateState(Sender sender) {
        this.sender = sender;
    }
}
