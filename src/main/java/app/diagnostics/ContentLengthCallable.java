/*
 * Asks the native bridge, through its current native handle, for the size of the segment with the
 * given key.
 */
package app.diagnostics;

import app.translation.DiscBridgeHolder;

import com.zennetra.player.DiscBridge;

import java.io.IOException;
import java.util.concurrent.Callable;

/** Reads the length of a disc segment from the native bridge. */
public final class ContentLengthCallable implements Callable<Object> {
        public final DiscBridgeHolder source;
        public final String key;

        public ContentLengthCallable(DiscBridgeHolder source, String key) {
            this.source = source;
            this.key = key;
        }

        @Override public Object call() throws IOException {
            DiscBridge bridge = source.bridge;
            long value = DiscBridge.getNativeSize(bridge, DiscBridge.getNativeHandle(bridge), key);
            // A zero or negative size becomes an IOException, so callers only receive a positive
            // length, boxed as a Long.
            if (value <= 0) throw new IOException("无法读取原盘片段长度");
            return value;
        }
    }
