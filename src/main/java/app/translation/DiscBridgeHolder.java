/*
 * Ties a DiscClipServer and its tasks to the bridge and to the session id they were started for,
 * so each task can tell whether that session is still the one open on the bridge.
 */
package app.translation;

import com.zennetra.player.DiscBridge;

/** The bridge and session id one disc clip server works for. */
public final class DiscBridgeHolder {
    public final DiscBridge bridge;
    public final String sessionId;
    /** The log event that a LogTask dispatches to contributors; null for a disc holder. */
    public final app.runtime.LogEventBuilder event;

    public DiscBridgeHolder(DiscBridge bridge, String sessionId) {
        this.bridge = bridge;
        this.sessionId = sessionId;
        this.event = null;
    }

    public DiscBridgeHolder(app.runtime.LogEventBuilder event) {
        this.bridge = null;
        this.sessionId = null;
        this.event = event;
    }
}
