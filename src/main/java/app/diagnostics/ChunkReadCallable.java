/*
 * Reads one chunk of a disc segment through the bridge's current native handle.
 */
package app.diagnostics;

import app.translation.DiscBridgeHolder;

import com.zennetra.player.DiscBridge;

import java.io.IOException;
import java.util.concurrent.Callable;

/** Reads up to limit bytes of a disc segment at a position from the native bridge. */
public final class ChunkReadCallable implements Callable<Object> {
    public final DiscBridgeHolder source;
    public final String key;
    public final long position;
    public final int limit;

    public ChunkReadCallable(DiscBridgeHolder source, String key, long position, int limit) {
        this.source = source;
        this.key = key;
        this.position = position;
        this.limit = limit;
    }

    @Override public Object call() throws IOException {
        DiscBridge bridge = source.bridge;
        return DiscBridge.readNative(bridge, DiscBridge.getNativeHandle(bridge), key, position, limit);
    }
}
