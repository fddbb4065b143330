/*
 * Creates an HdrSurfaceView for a positive owner and records each one in the bridge's
 * surfaceEntries under its view id.
 */
package com.zennetra.player;

import android.content.Context;

import java.util.Map;

public final class HdrViewFactory {
    public final NativeHdrBridge bridge;

    public HdrViewFactory(NativeHdrBridge nativeHdrBridge) {
        this.bridge = nativeHdrBridge;
    }

    public final HdrSurfaceView createView(Context context, int viewId, Object args) {
        long ownerId;
        // A destroyed bridge or non-map arguments throw IllegalStateException. A missing,
        // non-numeric or non-positive owner throws IllegalArgumentException. In either case
        // nothing is registered.
        if (this.bridge.destroyed || !(args instanceof Map)) {
            throw new IllegalStateException("HDR view unavailable");
        }
        Object owner = ((Map) args).get("owner");
        if ((owner instanceof Number) && (ownerId = ((Number) owner).longValue()) > 0) {
            HdrSurfaceView hdrSurfaceView = new HdrSurfaceView(this.bridge, context, viewId, ownerId);
            // This registration is what lets probe, save and stop find the view; release() removes
            // it again.
            this.bridge.surfaceEntries.put(Integer.valueOf(viewId), hdrSurfaceView);
            return hdrSurfaceView;
        }
        throw new IllegalArgumentException("Invalid HDR owner");
    }
}
