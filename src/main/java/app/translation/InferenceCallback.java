/*
 * Handles the end of one on-device translation inference by measuring latency against an
 * elapsedRealtime start and recording it in the "translate-inference" logger. It then logs metrics
 * with the options, stats, input and output lengths and any error code through the owner's client.
 * Under a lock on the client's shared TranslateState, it may send one status record through the
 * state's sender and hand the send result to a callback run on the main executor.
 */
package app.translation;

import android.os.SystemClock;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.compat.TranslateRecord;
import app.compat.TranslateRequest;
import app.metrics.TranslateMetrics;
import app.runtime.bc;
import app.runtime.ErrorCode;
import app.runtime.MetricsLogger;
import app.runtime.hg;
import app.runtime.TranslateResultBuilder;
import app.runtime.TranslateStats;
import app.tasks.MainExecutor;
import app.tasks.PendingTask;
import app.telemetry.TranslateState;
import app.telemetry.TranslateStatusCallback;

public final class InferenceCallback implements PendingTask.Listener {
    public final l3.b_2 owner;
    public final String sourceText;
    public final boolean offlineMode;
    /**
     * Must come from SystemClock.elapsedRealtime, because onResult subtracts it from that clock; a
     * wall-clock value would give a meaningless elapsed time.
     */
    public final long startTime;

    public InferenceCallback(l3.b_2 owner, String sourceText, boolean offlineMode, long startTime) {
        this.owner = owner;
        this.sourceText = sourceText;
        this.offlineMode = offlineMode;
        this.startTime = startTime;
    }

    @Override
    public final void onComplete(PendingTask inferenceResult) {
        l3.b_2 owner = this.owner;
        String sourceText = this.sourceText;
        boolean offlineMode = this.offlineMode;
        long startTime = this.startTime;
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        c2.b_2 client = owner.g;
        MetricsLogger.get("translate-inference").record(elapsed);
        ErrorCode errorCode;
        if (inferenceResult.isSuccessful()) {
            errorCode = ErrorCode.NO_ERROR;
        } else {
            errorCode = ErrorCode.UNKNOWN_ERROR;
        }
        TranslateResultBuilder resultBuilder = new TranslateResultBuilder();
        // Masking with Long.MAX_VALUE clears the sign bit, so a non-negative elapsed such as 1500
        // stays 1500, while a negative one turns into a large positive value.
        resultBuilder.latencyMs = Long.MAX_VALUE & elapsed;
        resultBuilder.offline = offlineMode;
        resultBuilder.errorCode = errorCode;
        TranslateStats stats = new TranslateStats(resultBuilder);
        TranslateMetrics metrics = new TranslateMetrics();
        metrics.options = (hg) client.i;
        metrics.stats = stats;
        metrics.inputLength = sourceText.length();
        // -1 marks a failed inference, and in that case no result is read.
        metrics.outputLength = inferenceResult.isSuccessful() ? ((String) inferenceResult.getResult()).length() : -1;
        Throwable exception = inferenceResult.getException();
        if (exception != null) {
            // Only the exception's cause is inspected, and a download error takes precedence;
            // neither error field is set when the cause is absent or of another type.
            if (exception.getCause() instanceof DownloadError) {
                metrics.downloadError = ((DownloadError) exception.getCause()).code;
            } else if (exception.getCause() instanceof TranslateError) {
                metrics.translateError = ((TranslateError) exception.getCause()).code;
            }
        }
        client.P(metrics, bc.ON_DEVICE_TRANSLATOR_TRANSLATE);
        TranslateState state = (TranslateState) client.j;
        long currentTimeMillis = System.currentTimeMillis();
        int code = errorCode.code;
        // The start is back-computed in wall-clock time: for example, a current time of 1,000,000
        // ms and an elapsed time of 1500 give 998,500.
        long startWallTime = currentTimeMillis - elapsed;

        // Sends at most one record every 30 minutes.
        synchronized (state) {
            AtomicLong lastSentTime = state.lastSentTime;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // A value of -1 means no record has been sent yet; otherwise strictly more than
            // 1,800,000 ms must have passed on the elapsedRealtime clock.
            if (lastSentTime.get() == -1L || elapsedRealtime - state.lastSentTime.get() > TimeUnit.MINUTES.toMillis(30L)) {
                PendingTask sendResult = state.sender.send(new TranslateRequest(0,
                        Arrays.asList(new TranslateRecord[]{new TranslateRecord(24605, code, 0, startWallTime, currentTimeMillis, null, null, 0, -1)})));
                TranslateStatusCallback callback = new TranslateStatusCallback(state, elapsedRealtime, 1);
                sendResult.addSuccessListener(MainExecutor.EXECUTOR, callback);
                return;
            }
        }
    }
}
