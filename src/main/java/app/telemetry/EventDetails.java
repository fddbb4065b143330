/*
 * The details of a telemetry event, taken from its builder.
 */
package app.telemetry;

import app.compat.InfoBuilder;

public final class EventDetails {
    public final int kind;
    public final Object info;

    public EventDetails(InfoBuilder builder) {
        this.kind = builder.kind;
        this.info = builder.info;
    }

    @Override
    public String toString() {
        return kind + ":" + info;
    }
}
