/*
 * Wraps a SurfaceView for one owner and keeps a native handle for its surface in step with the
 * SurfaceHolder lifecycle. surfaceCreated registers the surface and stores the returned token,
 * surfaceChanged records its size, and surfaceDestroyed or release() unregisters it. Each of these
 * publishes the new state through publishState. ProbeTask reads token and released on the bridge
 * executor, and those fields are volatile.
 */
package com.zennetra.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.HashMap;

public final class HdrSurfaceView implements io.flutter.plugin.platform.PlatformView, SurfaceHolder.Callback {
    public final NativeHdrBridge bridge;
    public final int viewId;
    public final long owner;
    public final SurfaceView surfaceView;
    /**
     * 0 means no registered surface. A positive value is what probe and save calls must pass as
     * their token to reach this view.
     */
    public volatile long token;
    /**
     * Holds the last token that was unregistered, and it is reported alongside token 0.
     */
    public long retiredToken;
    public volatile int surfaceWidth;
    public volatile int surfaceHeight;
    public volatile boolean released;

    public HdrSurfaceView(NativeHdrBridge nativeHdrBridge, Context context, int viewId, long owner) {
        this.bridge = nativeHdrBridge;
        this.viewId = viewId;
        this.owner = owner;
        SurfaceView surfaceView = new SurfaceView(context);
        this.surfaceView = surfaceView;
        surfaceView.setFocusable(false);
        this.surfaceView.setClickable(false);
        this.surfaceView.getHolder().setFormat(PixelFormat.RGBA_1010102);
        this.surfaceView.getHolder().addCallback(this);
    }

    @Override // io.flutter.plugin.platform.PlatformView
    public final View getView() {
        return this.surfaceView;
    }

    @Override // io.flutter.plugin.platform.PlatformView
    public final void dispose() {
        release();
    }

    public final void release() {
        if (this.released) {
            return;
        }
        // Set first so that later surfaceCreated and surfaceChanged calls return early; a second
        // release() also returns at once.
        this.released = true;
        this.surfaceView.setVisibility(View.GONE);
        this.surfaceWidth = 0;
        this.surfaceHeight = 0;
        // Performs the same unregistration as surfaceDestroyed, so a view released while its
        // surface still exists gives up the native handle.
        if (this.token != 0) {
            this.retiredToken = this.token;
            NativeHdrBridge.unregisterSurfaceHandle(this.token);
            this.token = 0L;
        }
        this.surfaceView.getHolder().removeCallback(this);
        // The final state, with token 0 and the retired token, is published before the view leaves
        // surfaceEntries.
        publishState();
        this.bridge.surfaceEntries.remove(Integer.valueOf(this.viewId));
    }

    public final void publishState() {
        if (this.bridge.destroyed) {
            return;
        }
        HashMap state = this.bridge.buildDisplayInfo(this.surfaceView);
        state.put("owner", Long.valueOf(this.owner));
        state.put("token", Long.valueOf(this.token));
        // retiredToken is sent only while no surface is registered, for example token 0 with
        // retiredToken 7 after a destroy. Once a new surface registers, only the new token is
        // sent.
        if (this.token == 0 && this.retiredToken > 0) {
            state.put("retiredToken", Long.valueOf(this.retiredToken));
        }
        // These are the view's layout size, which can differ from the surfaceWidth and
        // surfaceHeight that surfaceChanged sets.
        state.put("width", Integer.valueOf(this.surfaceView.getWidth()));
        state.put("height", Integer.valueOf(this.surfaceView.getHeight()));
        this.bridge.channel.invokeMethod("surface", state, null);
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (this.released) {
            return;
        }
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        publishState();
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (this.released) {
            return;
        }
        try {
            System.loadLibrary("mpv");
            // The library is loaded before the native call. A load or registration failure leaves
            // token 0, and the state is still published, so listeners see no usable surface.
            this.token = NativeHdrBridge.registerSurfaceHandle(surfaceHolder.getSurface());
        } catch (LinkageError | RuntimeException ignored) {
            this.token = 0L;
        }
        publishState();
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.surfaceWidth = 0;
        this.surfaceHeight = 0;
        if (this.token != 0) {
            this.retiredToken = this.token;
            NativeHdrBridge.unregisterSurfaceHandle(this.token);
            this.token = 0L;
        }
        publishState();
    }
}
