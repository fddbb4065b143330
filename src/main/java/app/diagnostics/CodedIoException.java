/*
 * IOException that keeps its message string in a public code field.
 */
package app.diagnostics;

import java.io.IOException;

public final class CodedIoException extends IOException {

    public final String code;

    public CodedIoException(final String code) {
        super(code);
        this.code = code;
    }
}
