/*
 * Answers device capability queries for HDR and audio and backs a native surface view type. The
 * constructor attaches a ChannelCallHandler to the native_hdr channel and registers HdrViewFactory
 * under the view type, and ownerIds and surfaceEntries hold the state those handlers share.
 * notifyOwnersChanged, called from AudioDeviceWatcher, sends buildDisplayInfo to each subscribed
 * owner. The static methods wrap native surface registration and data-space checks.
 * MainActivity.onDestroy sets destroyed, shuts the executor down and releases each surface view.
 */
package com.zennetra.player;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import app.diagnostics.NamedThreadFactory;

import io.flutter.plugin.platform.PlatformViewRegistryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * 设备能力（HDR/音频）查询与 Surface 注册的原生桥。
 */
final class NativeHdrBridge {
  private static final String CHANNEL = "zennetra/native_hdr";
  private static final String VIEW_TYPE = "zennetra/native_hdr_surface";

  /** 销毁后置 true。 */
  public volatile boolean destroyed;

  /**
   * 订阅了 {@code changed} 事件的 owner；设备级变化按此集合逐 owner 广播。
   */
  public final HashSet<Long> ownerIds = new HashSet<>();
  /** 存活的 HdrSurfaceView。 */
  public final HashMap<Integer, HdrSurfaceView> surfaceEntries = new HashMap<>();

  public final AtomicBoolean probeRunning = new AtomicBoolean();

  /**
   * Single worker thread, shut down in MainActivity.onDestroy.
   */
  public final ExecutorService executor =
      Executors.newSingleThreadExecutor(
          new NamedThreadFactory(2));

  /**
   * Unregistered from displayManager in MainActivity.onDestroy.
   */
  public final DisplayChangeListener displayListener = new DisplayChangeListener(this);

  public final MainActivity activity;
  public final DisplayManager displayManager;
  public final MethodChannel channel;

  public NativeHdrBridge(MainActivity activity, FlutterEngine flutterEngine) {
    this.activity = activity;
    this.displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);

    DartMessenger messenger = flutterEngine.dartExecutor.dartMessenger;
    this.channel =
        new MethodChannel(messenger, CHANNEL);
    // The channel handler is attached before the factory check, so it is set even when the early
    // return skips factory registration.
    this.channel.setMethodCallHandler(new ChannelCallHandler(this, activity));

    PlatformViewRegistryImpl registry =
        flutterEngine.platformViewsController.registry;
    HdrViewFactory factory = new HdrViewFactory(this);
    // 视图类型只注册一次。
    HashMap factories = registry.viewFactories;
    // If the view type is already present, the earlier factory stays in place and this bridge's
    // factory is not registered.
    if (factories.containsKey(VIEW_TYPE)) {
      return;
    }
    factories.put(VIEW_TYPE, factory);
  }

  /** "pq" 传递特性对应 1，其余对应 2。 */
  public static int checkTransferDataSpace(long nativeHandle, String transfer) {
    // A null transfer also maps to 2, because "pq".equals(null) is false.
    return checkDataSpace(nativeHandle, "pq".equals(transfer) ? 1 : 2);
  }

  public static long registerSurfaceHandle(Surface surface) {
    return registerSurface(surface);
  }

  /** 与 {@link #registerSurfaceHandle} 成对调用。 */
  public static void unregisterSurfaceHandle(long nativeHandle) {
    unregisterSurface(nativeHandle);
  }

  /** 向每个 owner 广播一次设备信息变化。 */
  public final void notifyOwnersChanged(String kind) {
    // Nothing is built when the bridge is destroyed or when no owner has subscribed.
    if (destroyed || ownerIds.isEmpty()) return;
    HashMap<String, Object> result = buildDisplayInfo(activity.getWindow().getDecorView());
    result.put("kind", kind);
    // Iterates a copy of ownerIds and gives each owner its own copy of the map. For example,
    // owners 3 and 7 produce two messages that differ only in owner.
    for (Long ownerId : new ArrayList<>(ownerIds)) {
      HashMap<String, Object> perOwner = new HashMap<>(result);
      perOwner.put("owner", ownerId);
      channel.invokeMethod("changed", perOwner, null);
    }
  }

  public final HashMap<String, Object> buildDisplayInfo(View anchor) {
    HashMap<String, Object> result = new HashMap<>();
    int api = Build.VERSION.SDK_INT;
    result.put("sdk", api);

    Display display = anchor.getDisplay();
    ArrayList<Integer> hdrTypes = new ArrayList<>();
    if (display != null) {
      result.put("display", display.getDisplayId());
      result.put("mode", display.getMode().getModeId());
      // API 34 and later read the HDR types from the current mode; older releases use the
      // display's HdrCapabilities.
      int[] supportedHdrTypes = api >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
          ? display.getMode().getSupportedHdrTypes()
          : display.getHdrCapabilities().getSupportedHdrTypes();
      // Types are listed only when the display reports isHdr, with duplicates dropped, so a
      // non-HDR display sends an empty list.
      if (display.isHdr()) {
        for (int hdrType : supportedHdrTypes) {
          if (!hdrTypes.contains(hdrType)) {
            hdrTypes.add(hdrType);
          }
        }
      }
    }
    // 仅在支持 HDR10 且峰值亮度在 80–10000 之间时下发峰值亮度。
    if (display != null && hdrTypes.contains(Display.HdrCapabilities.HDR_TYPE_HDR10)) {
      float maxLuminance = display.getHdrCapabilities().getDesiredMaxLuminance();
      // For example, 1000 is sent as 1000.0, while NaN, infinity, 50 or 20000 leave the key out.
      if (Float.isFinite(maxLuminance) && maxLuminance >= 80f && maxLuminance <= 10000f) {
        result.put("hdrMaxLuminance", (double) maxLuminance);
      }
    }
    result.put("hdrTypes", hdrTypes);

    // 媒体播放将使用的音频输出设备类型。
    ArrayList<Integer> audioTypes = new ArrayList<>();
    // Below API 33 the list stays empty; otherwise only sink devices count, and each type appears
    // once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      try {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        AudioAttributes attrs =
            new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();
        for (AudioDeviceInfo device : am.getAudioDevicesForAttributes(attrs)) {
          if (device.isSink() && !audioTypes.contains(device.getType())) {
            audioTypes.add(device.getType());
          }
        }
      } catch (RuntimeException ignored) {
        // 查询失败时返回空列表
      }
    }
    result.put("anticipatedAudioTypes", audioTypes);
    return result;
  }

  private static native int checkDataSpace(long handle, int transfer);

  private static native long registerSurface(Surface surface);

  private static native void unregisterSurface(long handle);
}
