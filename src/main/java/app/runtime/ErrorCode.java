/*
 * The outcome code of a translator call.
 */
package app.runtime;

public enum ErrorCode {
    NO_ERROR(0),
    UNKNOWN_ERROR(1);

    public final int code;

    ErrorCode(int code) {
        this.code = code;
    }
}
