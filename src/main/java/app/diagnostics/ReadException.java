/*
 * Checked read failure that carries a status code string.
 */
package app.diagnostics;

import java.io.IOException;

public final class ReadException extends IOException { public final String code; public ReadException(String code) { this.code = code; } }
