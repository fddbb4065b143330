/*
 * One language-model download; update re-reads its state when a download broadcast arrives.
 */
package app.translation;

public final class DownloadTask {
    public static final Object SHARED = new Object();

    public void update() {
    }
}
