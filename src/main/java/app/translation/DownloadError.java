/*
 * A download failure of a translator, with its numeric code.
 */
package app.translation;

public final class DownloadError extends Exception {
    public final int code;

    public DownloadError(String message, int code) {
        super(message);
        this.code = code;
    }
}
