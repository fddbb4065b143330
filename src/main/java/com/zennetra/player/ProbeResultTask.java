/*
 * Delivers a probe status on the main thread, and replaces it when the surface went away during
 * the probe.
 */
package com.zennetra.player;

import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;

public final class ProbeResultTask implements Runnable {
    public final NativeHdrBridge bridge;
    public final Result callback;
    public final HdrSurfaceView view;
    public final long token;
    public final String status;

    public ProbeResultTask(NativeHdrBridge nativeHdrBridge, Result replyHandler, HdrSurfaceView hdrSurfaceView, long token, String status) {
        this.bridge = nativeHdrBridge;
        this.callback = replyHandler;
        this.view = hdrSurfaceView;
        this.token = token;
        this.status = status;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NativeHdrBridge hdrBridge = this.bridge;
        Result replyHandler = this.callback;
        HdrSurfaceView view = this.view;
        long token = this.token;
        String status = this.status;
        // Once the bridge is destroyed, the task returns without calling replyHandler.
        if (hdrBridge.destroyed) {
            return;
        }
        // A released view, or a token that changed since the probe started, turns any status into
        // surface-unavailable. For example, a ready-made egl-exception is replaced too.
        if (view.released || view.token != token) {
            status = "surface-unavailable";
        }
        HashMap hashMap = new HashMap();
        hashMap.put("status", status);
        replyHandler.success(hashMap);
    }
}
