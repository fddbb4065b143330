/*
 * A translate failure of a translator, with its numeric code.
 */
package app.translation;

public final class TranslateError extends Exception {
    public final int code;

    public TranslateError(String message, int code) {
        super(message);
        this.code = code;
    }
}
