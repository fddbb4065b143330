/*
 * The English-Chinese language pack as the offline translator sees it: whether the model is in
 * the pack cache, and downloading it there.
 */
package app.compat;

import app.services.ServiceHub;
import app.task.TaskSpec;
import app.translation.DownloadTask;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public final class LanguagePackSource {
    public final int kind;

    public LanguagePackSource(int kind) {
        this.kind = kind;
    }

    public static CompletableFuture<Boolean> fetchStatus() {
        return isModelAvailable();
    }

    public static CompletableFuture<Boolean> isModelAvailable() {
        return CompletableFuture.completedFuture(pack().isDownloaded());
    }

    /** Whether the pack is in the cache once a download or removal has finished. */
    public static CompletableFuture<Boolean> fetchPack() {
        return isModelAvailable();
    }

    /** Completes when the archive is in the pack cache, or fails with the download's error. */
    public CompletableFuture<Void> startDownload(boolean wifiOnly) {
        DownloadTask task = pack();
        return CompletableFuture.runAsync(() -> {
            try {
                task.download(wifiOnly);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        });
    }

    private static DownloadTask pack() {
        return ServiceHub.instance().service(TaskSpec.class).createTask(new TaskSpec());
    }
}
