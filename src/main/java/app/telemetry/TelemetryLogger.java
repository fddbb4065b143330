/*
 * Logs telemetry events of a component; versionTask finds its version on BackgroundExecutor.
 */
package app.telemetry;

import app.compat.VersionLookup;
import app.core.BackgroundExecutor;
import app.tasks.PendingTask;

public final class TelemetryLogger {
    public final String lookupKey;
    public final PendingTask versionTask = new PendingTask();

    public TelemetryLogger(String lookupKey) {
        this.lookupKey = lookupKey;
        BackgroundExecutor.INSTANCE.execute(() -> versionTask.setResult(VersionLookup.INSTANCE.lookup(lookupKey)));
    }
}
