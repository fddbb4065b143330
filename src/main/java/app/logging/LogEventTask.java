/*
 * Writes one telemetry event to the log.
 */
package app.logging;

import android.util.Log;

import app.common.PayloadHolder;
import app.telemetry.EventType;
import app.telemetry.TelemetryLogger;

/**
 * Captures an event with its type and version so that the log write can run later on another
 * thread.
 */
public final class LogEventTask implements Runnable {
    private final PayloadHolder event;
    private final EventType type;
    private final String version;

    public LogEventTask(TelemetryLogger logger, PayloadHolder event, EventType type, String version, int priority, boolean flush) {
        this.event = event;
        this.type = type;
        this.version = version;
    }

    @Override
    public void run() {
        // The line is the type, version and payload separated by spaces; each part goes through
        // string conversion, so a null one prints as "null".
        Log.d("Telemetry", type + " " + version + " " + event.payload);
    }
}
