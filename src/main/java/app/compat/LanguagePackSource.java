/*
 * The English-Chinese language pack as the offline translator sees it: whether the model is on
 * the device, and starting or removing its download.
 */
package app.compat;

import java.util.concurrent.CompletableFuture;

public final class LanguagePackSource {
    public final int kind;

    public LanguagePackSource(int kind) {
        this.kind = kind;
    }

    public static CompletableFuture<Boolean> fetchStatus() {
        return isModelAvailable();
    }

    public static CompletableFuture<Boolean> isModelAvailable() {
        return CompletableFuture.completedFuture(Boolean.FALSE);
    }

    public static CompletableFuture<Void> fetchPack() {
        return CompletableFuture.completedFuture(null);
    }

    public CompletableFuture<Void> startDownload(boolean wifiOnly) {
        return CompletableFuture.completedFuture(null);
    }
}
