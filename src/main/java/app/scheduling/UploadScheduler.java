/*
 * Schedules an upload of the events stored for a backend context.
 */
package app.scheduling;

import app.transport.BackendContext;

public interface UploadScheduler {
    void schedule(BackendContext context, int attempt, boolean force);
}
