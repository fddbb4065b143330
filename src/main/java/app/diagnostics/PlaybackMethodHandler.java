/*
 * Routes named calls received by onMethodCall to window, audio, display, system-info and permission
 * operations on a MainActivity, with the mode fixed at construction picking which set of names is
 * recognised. Orientation calls keep a set of active player owner ids in
 * activity.orientationLocks. While that set is empty, the window rotation animation is switched to
 * jump-cut, with the prior value saved in activity.savedRotationAnimation and the owner in
 * exitingOwner until a player becomes active again or that same owner calls finishExit. Device
 * calls share statusReady and brightness on the activity: focus sets statusReady, and release
 * clears it and restores the saved brightness. Unrecognised names go to result.notImplemented.
 */
package app.diagnostics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.dispatch.MultiTypeWrapper;

import com.zennetra.player.MainActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class PlaybackMethodHandler implements MethodChannel.MethodCallHandler {
    public final int mode;
    public final MainActivity activity;

    public PlaybackMethodHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // mode 0：屏幕方向；mode 1：设备操作；其它：存储与权限
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (mode) {
            case 0: {
                MultiTypeWrapper locks = activity.orientationLocks;
                // player adds or removes one owner id in the lock set, then passes result.success a
                // map saying whether the screen's short side is phone-sized.
                if (call.method.equals("player")) {
                    Number owner = (Number) call.argument("owner");
                    Boolean active = (Boolean) call.argument("active");
                    // Both values are required; if either is absent, the orientation error is
                    // raised without touching the set.
                    if (owner != null && active != null) {
                        try {
                            // Adding an id already present or removing an absent one leaves the
                            // HashSet unchanged, so repeated calls change nothing.
                            if (active) {
                                ((HashSet) locks.payload).add(owner.longValue());
                            } else {
                                ((HashSet) locks.payload).remove(owner.longValue());
                            }
                            // 最后一个播放页退出时记下原旋转动画并改为跳切，重新进入时恢复
                            if (!active && ((HashSet) locks.payload).isEmpty()) {
                                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                                // Only the first transition to empty saves the animation, so a
                                // jump-cut value never overwrites the saved original; exitingOwner
                                // still moves to the latest departing owner.
                                if (activity.savedRotationAnimation == null) {
                                    activity.savedRotationAnimation = params.rotationAnimation;
                                }
                                activity.exitingOwner = owner.longValue();
                                params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
                                activity.getWindow().setAttributes(params);
                            } else if (active && activity.savedRotationAnimation != null) {
                                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                                params.rotationAnimation = activity.savedRotationAnimation;
                                activity.getWindow().setAttributes(params);
                                activity.savedRotationAnimation = null;
                                activity.exitingOwner = null;
                            }
                            // Runs only after the lock set and the rotation animation are updated.
                            activity.applyOrientation();
                            Map<String, Object> data = new HashMap<>();
                            DisplayMetrics metrics = new DisplayMetrics();
                            // Real metrics give the full display size instead of the app window,
                            // so the result does not depend on system bars or split screen.
                            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                            float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
                            float width = shortSide / metrics.density;
                            // Short side in dp below 600 counts as phone; e.g. 1080 px at density
                            // 2.75 is about 393 dp (true), and 1600 px at density 2.0 is 800 dp
                            // (false). A zero size gives false.
                            boolean phone = width > 0 && width < 600;
                            data.put("phone", phone);
                            result.success(data);
                        } catch (RuntimeException e) {
                            result.error("orientation", "屏幕方向设置失败", null);
                        }
                    } else {
                        result.error("orientation", "缺少播放页面标识", null);
                    }
                } else if (call.method.equals("finishExit")) {
                    Number owner = (Number) call.argument("owner");
                    // Restores only when a value is saved, no player holds a lock, and the caller
                    // is the owner recorded when the set emptied; otherwise nothing changes, and
                    // result.success still receives null.
                    if (activity.savedRotationAnimation != null && ((HashSet) locks.payload).isEmpty() && owner != null && activity.exitingOwner != null && owner.longValue() == activity.exitingOwner) {
                        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                        params.rotationAnimation = activity.savedRotationAnimation;
                        activity.getWindow().setAttributes(params);
                        activity.savedRotationAnimation = null;
                        activity.exitingOwner = null;
                    }
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                break;
            }
            case 1: {
                // Any exception in this group, including a failed cast of call.arguments, is
                // reported as the device error.
                try {
                    switch (call.method) {
                        case "levels": {
                            Map<String, Object> data = new HashMap<>();
                            int volume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            // The maximum is floored at 1 so the ratio never divides by zero; e.g.
                            // volume 7 of 15 reports about 0.467.
                            int max = Math.max(1, activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                            float app = activity.getWindow().getAttributes().screenBrightness;
                            // 128 is returned when the system setting is missing.
                            int stored = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
                            data.put("volume", volume / (double) max);
                            data.put("windowBrightness", (double) app);
                            data.put("systemBrightness", stored);
                            data.put("automaticBrightness", Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                            // A negative window brightness means the window follows the system, so
                            // the stored setting divided by 255 is used instead; e.g. -1 with a
                            // stored value of 128 reports about 0.502.
                            data.put("brightness", (double) (app >= 0 ? app : stored / 255f));
                            result.success(data);
                            break;
                        }
                        case "volume": {
                            double value = ((Number) call.arguments).doubleValue();
                            // The value is clamped to 0..1 before scaling; e.g. 0.5 with a maximum
                            // of 15 rounds 7.5 to step 8, and 1.4 becomes the maximum. Flags 0
                            // means no volume UI is shown.
                            value = Math.max(0, Math.min(1, value));
                            AudioManager audio = activity.audioManager;
                            int target = (int) Math.round(value * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);
                            result.success(null);
                            break;
                        }
                        case "brightness": {
                            // Only the first change records the window's original brightness, so
                            // release restores the value from before any adjustment, not an
                            // intermediate one.
                            if (activity.brightness == null) {
                                activity.brightness = activity.getWindow().getAttributes().screenBrightness;
                            }
                            float value = ((Number) call.arguments).floatValue();
                            activity.setScreenBrightness(value);
                            result.success(null);
                            break;
                        }
                        case "awake": {
                            // Anything other than Boolean.TRUE, including null, clears
                            // keep-screen-on.
                            boolean value = Boolean.TRUE.equals(call.arguments);
                            if (value) {
                                activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            } else {
                                activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                            result.success(null);
                            break;
                        }
                        case "focus": {
                            // statusReady gates audioFocus forwarding and the active flag of
                            // playbackRate until release clears it.
                            activity.statusReady = true;
                            result.success(activity.audioFocusController.requestFocus());
                            break;
                        }
                        case "release": {
                            activity.statusReady = false;
                            if (activity.refreshRateWrapper != null) {
                                // The refresh-rate reset is wrapped so that a failure there still
                                // lets audio focus, keep-screen-on and brightness be released.
                                try {
                                    RefreshRateController state = (RefreshRateController) activity.refreshRateWrapper.payload;
                                    state.restorePreferredMode();
                                    k1.e_2.f(0.0F);
                                } catch (RuntimeException ignored) {
                                }
                            }
                            activity.audioFocusController.abandonFocus();
                            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            // Restores the saved brightness once, then clears it so that the next
                            // brightness call records a fresh original.
                            if (activity.brightness != null) {
                                activity.setScreenBrightness(activity.brightness);
                                activity.brightness = null;
                            }
                            result.success(null);
                            break;
                        }
                        case "playbackRate": {
                            Number owner = (Number) call.argument("owner");
                            Number fps = (Number) call.argument("fps");
                            Number speed = (Number) call.argument("speed");
                            // Active is reported only between focus and release, whatever the
                            // caller sends.
                            boolean active = activity.statusReady && Boolean.TRUE.equals(call.argument("active"));
                            boolean retire = Boolean.TRUE.equals(call.argument("retire"));
                            // Missing values default to owner 0, fps 0 and speed 1.
                            result.success(activity.refreshRateWrapper.buildRefreshStatus(
                                    owner == null ? 0L : owner.longValue(),
                                    fps == null ? 0 : fps.doubleValue(),
                                    speed == null ? 1 : speed.doubleValue(),
                                    active,
                                    retire
                            ));
                            break;
                        }
                        case "playbackNetwork": {
                            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                            Network network = manager.getActiveNetwork();
                            NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
                            // Cellular is checked first, so a cellular link reports mobile even if
                            // it is unmetered; otherwise, lacking NOT_METERED means metered. No
                            // active network or no capabilities gives unknown.
                            result.success(capabilities == null ? "unknown" : capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "mobile" : !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ? "metered" : "unmetered");
                            break;
                        }
                        case "enterPictureInPicture": {
                            double ratio = 1.7777777777777777;
                            Object value = call.arguments;
                            if (value instanceof Number) {
                                double requested = ((Number) value).doubleValue();
                                // Only finite values strictly between 0.42 and 2.38 replace the
                                // default; out-of-range values and non-numbers keep
                                // 1.7777777777777777.
                                if (Double.isFinite(requested) && requested > 0.42 && requested < 2.38) {
                                    ratio = requested;
                                }
                            }
                            // The ratio becomes a fraction over 1000, with the numerator clamped
                            // to 100..2380; e.g. the default gives 1778/1000, and 0.5 gives
                            // 500/1000.
                            int numerator = Math.max(100, Math.min(2380, (int) Math.round(ratio * 1000)));
                            android.app.PictureInPictureParams parameters =
                                    new android.app.PictureInPictureParams.Builder()
                                            .setAspectRatio(new android.util.Rational(numerator, 1000))
                                            .build();
                            boolean entered = activity.enterPictureInPictureMode(parameters);
                            // Stores whatever the call returned, so a refused entry records false.
                            activity.inPictureInPicture = entered;
                            result.success(entered);
                            break;
                        }
                        case "resourceDiagnostics": {
                            result.success(DiagnosticsUtils.getDeviceStats(activity));
                            break;
                        }
                        case "memory": {
                            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                            ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
                            Map<String, Object> data = new HashMap<>();
                            data.put("total", info.totalMem);
                            data.put("available", info.availMem);
                            result.success(data);
                            break;
                        }
                        case "previousExit": {
                            result.success(DiagnosticsUtils.getExitInfo(activity));
                            break;
                        }
                        // This case and anrTrace hand result to the reader instead of answering
                        // here.
                        case "nativeCrashTrace": {
                            app.diagnostics.ExitInfoReader.loadExitInfo(
                                    activity.getApplicationContext(), result);
                            break;
                        }
                        case "anrTrace": {
                            app.diagnostics.AnrTraceReader.readAsync(
                                    activity.getApplicationContext(), result);
                            break;
                        }
                        case "displayRates": {
                            Map<String, Object> data = new HashMap<>();
                            // The decor view's display is null while the view is detached, which
                            // leaves the map empty.
                            Display display = activity.getWindow().getDecorView().getDisplay();
                            if (display != null) {
                                Display.Mode mode = display.getMode();
                                data.put("appHz", (double) display.getRefreshRate());
                                data.put("modeHz", (double) mode.getRefreshRate());
                                float max = mode.getRefreshRate();
                                // The maximum is the highest rate among modes with the same
                                // physical size; e.g. a current 1080x2400 mode at 60 Hz, with
                                // same-size modes at 60 and 120 Hz and a 720x1600 mode at 144 Hz,
                                // reports 120.
                                for (Display.Mode supported : display.getSupportedModes()) {
                                    if (supported.getPhysicalWidth() == mode.getPhysicalWidth()
                                            && supported.getPhysicalHeight() == mode.getPhysicalHeight()) {
                                        max = Math.max(max, supported.getRefreshRate());
                                    }
                                }
                                data.put("maximumHz", (double) max);
                            }
                            result.success(data);
                            break;
                        }
                        case "identity": {
                            Map<String, Object> data = new HashMap<>();
                            data.put("manufacturer", android.os.Build.MANUFACTURER);
                            data.put("brand", android.os.Build.BRAND);
                            data.put("model", android.os.Build.MODEL);
                            data.put("androidRelease", android.os.Build.VERSION.RELEASE);
                            data.put("sdk", android.os.Build.VERSION.SDK_INT);
                            // SOC_MODEL exists only from API 31.
                            if (android.os.Build.VERSION.SDK_INT >= 31) {
                                data.put("soc", android.os.Build.SOC_MODEL);
                            }
                            data.put("hardware", android.os.Build.HARDWARE);
                            if (android.os.Build.SUPPORTED_ABIS != null
                                    && android.os.Build.SUPPORTED_ABIS.length > 0) {
                                // The first entry is the device's most preferred ABI.
                                data.put("abi", android.os.Build.SUPPORTED_ABIS[0]);
                            }
                            // The memory and display sections each swallow runtime errors, so a
                            // failure only leaves out those keys and the rest of the map is still
                            // sent.
                            try {
                                android.app.ActivityManager am =
                                        (android.app.ActivityManager) activity.getSystemService(
                                                Context.ACTIVITY_SERVICE);
                                if (am != null) {
                                    android.app.ActivityManager.MemoryInfo info =
                                            new android.app.ActivityManager.MemoryInfo();
                                    am.getMemoryInfo(info);
                                    if (info.totalMem > 0) {
                                        // Integer division by 1048576 floors to whole MiB; e.g.
                                        // 8,000,000,000 bytes gives 7629.
                                        data.put("totalRamMiB", (int) (info.totalMem / 1048576));
                                        data.put("lowMemory", info.lowMemory);
                                    }
                                }
                            } catch (RuntimeException ignored) {
                            }
                            try {
                                android.view.Display display =
                                        activity.getWindow().getDecorView().getDisplay();
                                if (display != null) {
                                    Display.Mode current = display.getMode();
                                    data.put("screenWidth", current.getPhysicalWidth());
                                    data.put("screenHeight", current.getPhysicalHeight());
                                    data.put("refreshHz", (double) current.getRefreshRate());
                                    float maximum = current.getRefreshRate();
                                    for (Display.Mode candidate : display.getSupportedModes()) {
                                        if (candidate.getPhysicalWidth() == current.getPhysicalWidth()
                                                && candidate.getPhysicalHeight() == current.getPhysicalHeight()) {
                                            maximum = Math.max(maximum, candidate.getRefreshRate());
                                        }
                                    }
                                    data.put("maxRefreshHz", (double) maximum);
                                    java.util.List<Integer> hdr = new java.util.ArrayList<>();
                                    int[] hdrTypes;
                                    // Per-mode HDR types exist from API 34; older releases read
                                    // them from HdrCapabilities.
                                    if (android.os.Build.VERSION.SDK_INT
                                            >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                        hdrTypes = current.getSupportedHdrTypes();
                                    } else {
                                        hdrTypes = display.getHdrCapabilities().getSupportedHdrTypes();
                                    }
                                    // Types are listed only when the display reports HDR, with
                                    // duplicates dropped in first-seen order.
                                    if (display.isHdr() && hdrTypes != null) {
                                        for (int type : hdrTypes) {
                                            if (!hdr.contains(type)) {
                                                hdr.add(type);
                                            }
                                        }
                                    }
                                    data.put("hdrTypes", hdr);
                                }
                                android.util.DisplayMetrics metrics =
                                        activity.getResources().getDisplayMetrics();
                                if (metrics != null && metrics.density > 0) {
                                    data.put("density", (double) metrics.density);
                                }
                            } catch (RuntimeException ignored) {
                            }
                            result.success(data);
                            break;
                        }
                        default: {
                            result.notImplemented();
                        }
                    }
                } catch (Exception e) {
                    result.error("device", "设备操作失败", null);
                }
                break;
            }
            default: {
                // Reached for every mode other than 0 and 1.
                switch (call.method) {
                    case "space": {
                        try {
                            String path = (String) call.argument("path");
                            // A null, empty or nonexistent path falls back to the app files
                            // directory, so the stats then describe that directory's volume.
                            java.io.File target = path == null || path.isEmpty()
                                    ? activity.getFilesDir() : new java.io.File(path);
                            if (!target.exists()) {
                                target = activity.getFilesDir();
                            }
                            android.os.StatFs stats = new android.os.StatFs(target.getAbsolutePath());
                            Map<String, Object> data = new HashMap<>();
                            data.put("availableBytes", stats.getAvailableBytes());
                            data.put("totalBytes", stats.getTotalBytes());
                            result.success(data);
                        } catch (Exception error) {
                            // Failures pass null to result.success instead of raising an error.
                            result.success(null);
                        }
                        break;
                    }
                    case "openAppSettings": {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                            // True only means that startActivity didn't throw.
                            result.success(true);
                        } catch (Exception e) {
                            result.success(false);
                        }
                        break;
                    }
                    case "permissionStatus": {
                        result.success(activity.collectPermissionStatus());
                        break;
                    }
                    case "requestPermissions": {
                        java.util.List<String> wanted = new java.util.ArrayList<>();
                        // API 33 and later asks for video and notification permissions; older
                        // releases ask for external storage read. Only permissions not yet granted
                        // are requested.
                        if (android.os.Build.VERSION.SDK_INT >= 33) {
                            if (activity.checkSelfPermission(android.Manifest.permission.READ_MEDIA_VIDEO)
                                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                wanted.add(android.Manifest.permission.READ_MEDIA_VIDEO);
                            }
                            if (activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                wanted.add(android.Manifest.permission.POST_NOTIFICATIONS);
                            }
                        } else if (activity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                            wanted.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        if (wanted.isEmpty()) {
                            // With nothing to ask, the status is sent at once and no pending
                            // result is registered.
                            result.success(activity.collectPermissionStatus());
                        } else {
                            // 先答复仍在等待的上一次请求，再登记本次请求
                            final MethodChannel.Result previous = activity.pendingPermissionResult;
                            if (previous != null) {
                                previous.success(activity.collectPermissionStatus());
                            }
                            // This result is not answered here; it stays on the activity until
                            // something answers it, such as the next request above.
                            activity.pendingPermissionResult = result;
                            activity.requestPermissions(
                                    wanted.toArray(new String[0]),
                                    MainActivity.REQUEST_CODE_PERMISSIONS
                            );
                        }
                        break;
                    }
                    default: {
                        result.notImplemented();
                    }
                }
                break;
            }
        }
    }
}
