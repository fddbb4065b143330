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

    public DiscBridgeHolder(DiscBridge bridge, String sessionId) {
        this.bridge = bridge;
        this.sessionId = sessionId;
    }
}
