/*
 * Captures a player surface's identity when a capture starts, so the save can later confirm the
 * frame source is unchanged.
 */
package com.zennetra.player;

import java.util.function.BooleanSupplier;

public final class SurfaceValidityCheck implements BooleanSupplier {
    public final NativeHdrBridge bridge;
    public final HdrSurfaceView view;
    public final long token;
    public final int width;
    public final int height;

    public SurfaceValidityCheck(NativeHdrBridge nativeHdrBridge, HdrSurfaceView hdrSurfaceView, long token, int width, int height) {
        this.bridge = nativeHdrBridge;
        this.view = hdrSurfaceView;
        this.token = token;
        this.width = width;
        this.height = height;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        NativeHdrBridge hdrBridge = this.bridge;
        HdrSurfaceView view = this.view;
        long token = this.token;
        int width = this.width;
        int height = this.height;
        // True only while the bridge is alive and the view is unreleased, with the same token,
        // width and height recorded at capture. Any resize or surface re-registration makes it
        // false.
        return !hdrBridge.destroyed && !view.released && view.token == token && view.surfaceWidth == width && view.surfaceHeight == height;
    }
}
