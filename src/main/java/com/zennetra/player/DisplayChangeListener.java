/*
 * Turns every display addition, change or removal into notifyOwnersChanged("display") and ignores
 * which display fired. ChannelCallHandler registers this listener when the first owner watches and
 * unregisters it when the last owner stops.
 */
package com.zennetra.player;

import android.hardware.display.DisplayManager;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final NativeHdrBridge bridge;

    public DisplayChangeListener(NativeHdrBridge nativeHdrBridge) {
        this.bridge = nativeHdrBridge;
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayAdded(int displayId) {
        this.bridge.notifyOwnersChanged("display");
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayChanged(int displayId) {
        this.bridge.notifyOwnersChanged("display");
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayRemoved(int displayId) {
        this.bridge.notifyOwnersChanged("display");
    }
}
