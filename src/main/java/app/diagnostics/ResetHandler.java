/*
 * Clears the state that a holder keeps.
 */
package app.diagnostics;

public interface ResetHandler {
    void resetState();
}
