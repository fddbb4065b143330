/*
 * Runs one HDR probe off the main thread and sends its status back to the main looper.
 */
package com.zennetra.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import io.flutter.plugin.common.MethodChannel.Result;

import app.diagnostics.DiagnosticsUtils;

public final class ProbeTask implements Runnable {
    public final NativeHdrBridge bridge;
    public final HdrSurfaceView view;
    public final long token;
    public final Surface surface;
    public final String transfer;
    public final Result callback;

    public ProbeTask(NativeHdrBridge nativeHdrBridge, HdrSurfaceView hdrSurfaceView, long token, Surface surface, String transfer, Result replyHandler) {
        this.bridge = nativeHdrBridge;
        this.view = hdrSurfaceView;
        this.token = token;
        this.surface = surface;
        this.transfer = transfer;
        this.callback = replyHandler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String status;
        NativeHdrBridge hdrBridge = this.bridge;
        HdrSurfaceView view = this.view;
        long token = this.token;
        Surface surface = this.surface;
        String transfer = this.transfer;
        Result replyHandler = this.callback;
        try {
            // The view is rechecked here because it may have been released, or given a new token,
            // between the call and this run. A stale view yields surface-unavailable without
            // probing.
            status = !hdrBridge.destroyed && !view.released && view.token == token ? DiagnosticsUtils.probeHdrSupport(surface, transfer, new NativeProbeSupplier(token, transfer)) : "surface-unavailable";
        } catch (RuntimeException | LinkageError ignored) {
            // Runtime and linkage failures from the probe become the egl-exception status instead
            // of escaping onto the executor.
            status = "egl-exception";
        } finally {
            // Cleared in finally so the next probe can claim probeRunning even when this one threw.
            hdrBridge.probeRunning.set(false);
        }
        // ProbeResultTask checks the view again on the main thread before answering.
        new Handler(Looper.getMainLooper()).post(new ProbeResultTask(hdrBridge, replyHandler, view, token, status));
    }
}
