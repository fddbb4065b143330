/*
 * Told when a result is cleared, and of profile installer results and diagnostics.
 */
package app.tasks;

public interface ResultCallback {
    void onCleared(Object result);

    void onResultCode(int code, Object data);

    void onDiagnosticCompressed();
}
