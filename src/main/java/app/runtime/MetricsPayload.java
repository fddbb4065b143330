/*
 * The metrics part of a log event.
 */
package app.runtime;

import app.engine.StatsRecord;

public final class MetricsPayload {
    public final StatsRecord stats;

    public MetricsPayload(StatsRecord stats) {
        this.stats = stats;
    }
}
