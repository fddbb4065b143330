/*
 * Unchecked pack error carrying a code; PackDownloadCallback shows its message.
 */
package app.diagnostics;

public final class PackException extends RuntimeException {
  public final String code;
  public PackException(String code, String message) { super(message); this.code = code; }
}
