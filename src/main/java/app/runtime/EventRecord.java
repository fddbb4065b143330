/*
 * A telemetry event: the settings of the component it is about, and its details.
 */
package app.runtime;

import app.telemetry.EventDetails;

public final class EventRecord {
    public Object settings;
    public EventDetails details;

    @Override
    public String toString() {
        return settings + " " + details;
    }
}
