/*
 * Shared defaults for PendingTask listeners.
 */
package app.tasks;

import app.concurrent.DirectExecutor;

public final class TaskDefaults {
    public static final DirectExecutor executor = new DirectExecutor();

    private TaskDefaults() {
    }
}
