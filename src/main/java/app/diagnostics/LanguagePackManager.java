/*
 * Drives download, removal and translation of a language pack through a LanguagePackSource, with
 * each public method synchronized on the instance so the busy flags, error and generation change
 * together. download and prepare set downloading or deleting, which blocks each other and
 * translate. generation is incremented by download and prepare, and captured by download and
 * translate. translate calls run one after another by chaining onto queue. status derives a phase
 * from the flags and the saved pending preference.
 */
package app.diagnostics;

import android.content.SharedPreferences;

import app.compat.LanguagePackSource;
import app.dispatch.MultiTypeWrapper;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

public final class LanguagePackManager {

    public final LanguagePackSource source;

    public final MultiTypeWrapper settings;

    public final NanoClock clock;

    public CompletableFuture queue;

    public boolean downloading;

    public boolean deleting;

    public boolean ready;

    public long startedMs;

    public long elapsedMs;

    public int generation;

    public String error;

    public LanguagePackManager(final LanguagePackSource source, final MultiTypeWrapper settings) {
        this.queue = CompletableFuture.completedFuture(null);
        this.source = source;
        this.settings = settings;
        clock = new NanoClock();
    }

    public static CompletableFuture failedFuture(final PackException error) {
        CompletableFuture future = new CompletableFuture();
        future.completeExceptionally(error);
        return future;
    }

    public final synchronized HashMap status() {
        HashMap<String, Object> value = new HashMap<String, Object>();
        value.put("ready", ready);
        // Precedence: deleting, then downloading, then error, then ready, then the saved pending
        // flag, else idle.
        value.put(
                "phase",
                deleting ? "deleting" : downloading ? "downloading" : error != null ? "error" : ready ? "ready"
                        : ((SharedPreferences) settings.payload).getBoolean("pending", false) ? "pending" : "idle"
        );
        value.put("wifiOnly", Boolean.valueOf(
                ((SharedPreferences) settings.payload).getBoolean("wifiOnly", true)
        ));
        // Computed live from startedMs while downloading; otherwise the stored elapsedMs is
        // reported.
        value.put(
                "elapsedMs",
                Long.valueOf(downloading ? Math.max(0L, clock.getAsLong() - startedMs) : elapsedMs)
        );
        if (error != null) {
            value.put("error", error);
        }
        return value;
    }

    public final synchronized void download(final boolean wifiOnly) {
        if (downloading || deleting) {
            return;
        }
        settings.savePendingSettings(true, wifiOnly);
        downloading = true;
        startedMs = clock.getAsLong();
        elapsedMs = 0L;
        error = null;
        // The completion callback receives this generation number along with wifiOnly.
        final int operation = ++generation;
        try {
            source.startDownload(wifiOnly)
            .thenCompose(new ProviderFunction(this, 2))
            .whenComplete(new PackDownloadCallback(this, operation, wifiOnly));
        } catch (final RuntimeException ignored) {
            // If starting throws synchronously, the flag and the saved pending setting are rolled
            // back and a message is stored for status.
            downloading = false;
            elapsedMs = Math.max(0L, clock.getAsLong() - startedMs);
            error = "无法开始语言包下载，请稍后重试";
            settings.savePendingSettings(false, wifiOnly);
        }
    }

    public final synchronized CompletableFuture prepare() {
        if (downloading || deleting) {
            return failedFuture(new PackException("busy", "语言包正在处理，请稍后重试"));
        }
        // Clears the pending flag while keeping the saved wifiOnly choice.
        settings.savePendingSettings(
                false,
                ((SharedPreferences) settings.payload).getBoolean("wifiOnly", true)
        );
        deleting = true;
        elapsedMs = 0L;
        error = null;
        generation++;
        // handle runs whether the queued stage failed or not, so removal starts after the current
        // queue; queue itself is not replaced here.
        final CompletableFuture task =
                queue.handle(new IgnoringBiFunction(0)).thenCompose(new ProviderFunction(this, 0))
                        .thenCompose(new ProviderFunction(this, 1))
                        .handle(new LanguagePackDeleteHandler(this));
        return task;
    }

    public final synchronized CompletableFuture translate(final String text) {
        // Null, blank or over-16000-character text is refused before the busy check.
        if (text == null || text.trim().isEmpty() || text.length() > 16000) {
            return failedFuture(new PackException("invalid_text", "简介过长或为空，无法翻译"));
        }
        if (downloading || deleting) {
            return failedFuture(new PackException("busy", "语言包正在处理，请稍后重试"));
        }
        final int operation = generation;
        CompletableFuture task = queue.handle(new IgnoringBiFunction(0))
                .thenCompose(new LanguageIdentifyFunction(this, operation, text, 1));
        // handle runs on both success and failure of task, so the next translate is chained after
        // this one either way.
        queue = task.handle(new IgnoringBiFunction(1));
        return task;
    }
}
