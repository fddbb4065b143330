/*
 * A log event being put together; metrics holds its timing statistics.
 */
package app.runtime;

public final class LogEventBuilder {
    public MetricsPayload metrics;
}
