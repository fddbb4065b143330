/*
 * Relays changes from the audio device callback that MainActivity registers in
 * configureFlutterEngine. Additions and removals both make the HDR bridge notify its owners with
 * kind audio. A removal that includes at least one sink also sends one disconnect status.
 */
package com.zennetra.player;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

/**
 * 监听音频设备的接入与移除，通知 HDR 桥刷新设备信息；
 * 有输出设备被移除时发送"音频输出设备已断开"状态。
 */
public final class AudioDeviceWatcher extends AudioDeviceCallback {
  public final MainActivity host;

  public AudioDeviceWatcher(MainActivity host) {
    this.host = host;
  }

  @Override
  public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
    NativeHdrBridge bridge = host.nativeHdrBridge;
    if (bridge != null) {
      bridge.notifyOwnersChanged("audio");
    }
  }

  @Override
  public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
    MainActivity activity = host;
    NativeHdrBridge bridge = activity.nativeHdrBridge;
    if (bridge != null) {
      bridge.notifyOwnersChanged("audio");
    }
    // Returns after the first sink, so several removed outputs still send a single status.
    for (AudioDeviceInfo device : removedDevices) {
      if (device.isSink()) {
        activity.sendPlayerStatus("音频输出设备已断开");
        return;
      }
    }
  }
}
