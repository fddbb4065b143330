/*
 * Hosts the player screen and connects its native helpers to the Flutter engine. Given the engine,
 * configureFlutterEngine creates the orientation, player-status, device and storage channels,
 * builds each bridge and helper, and registers the noisy-audio receiver and the audio device
 * callback. The lifecycle callbacks then drive those helpers. onResume and onPause switch the
 * refresh-rate controller and the install receiver state, and onActivityResult routes picker
 * results by request code. onDestroy tears each helper down. Helper fields stay null until
 * configureFlutterEngine runs, so later uses check for null first, and sendPlayerStatus also waits
 * for statusReady.
 */
package com.zennetra.player;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.flutter.KeyEventChannelHandler;

import app.stream.DispatchTask;

import app.diagnostics.AppUpdater;
import app.diagnostics.AudioFocusConsumer;
import app.diagnostics.AudioFocusHelper;
import app.diagnostics.LogExporter;
import app.diagnostics.MediaControlManager;
import app.diagnostics.NetworkMonitor;
import app.diagnostics.OfflineTranslator;
import app.diagnostics.PipChangedRunnable;
import app.diagnostics.PlaybackMethodHandler;
import features.PlayerStatusTracker;
import app.diagnostics.RefreshRateController;
import app.diagnostics.SpeedEstimator;
import app.diagnostics.SubtitleImportManager;
import app.diagnostics.SubtitleImporter;
import app.diagnostics.UriLoadTask;

import app.translation.EventReceiver;

import status.PlayerStatusBridge;

import tasks.FileCopyTask;

import app.dispatch.MultiTypeWrapper;

import java.io.Closeable;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executor;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
  private static final String ORIENTATION_CHANNEL = "zennetra/orientation";
  private static final String STORAGE_CHANNEL = "zennetra/storage";
  private static final String PLAYER_STATUS_CHANNEL = "zennetra/player-status";
  /**
   * Request code matched in onRequestPermissionsResult; results carrying any other code are
   * ignored there.
   */
  public static final int REQUEST_CODE_PERMISSIONS = 0x0FFB;

  /**
   * 等待权限请求结果的回调。
   */
  public MethodChannel.Result pendingPermissionResult;
  public MethodChannel orientationChannel;
  public MethodChannel storageChannel;
  public MethodChannel deviceChannel;
  public PlayerStatusTracker playerStatusTracker;
  public MediaControlManager mediaControlManager;

  /**
   * 由 {@link #configureFlutterEngine} 创建，负责转发播放状态。
   */
  public PlayerStatusBridge playerStatusBridge;

  /**
   * 设备能力（HDR/音频）查询与 Surface 注册的原生桥。
   */
  public NativeHdrBridge nativeHdrBridge;
  public NetworkMonitor networkMonitor;
  public ScreenshotCapture screenshotCapture;
  public AppUpdater appUpdater;
  public DiscBridge discBridge;
  public LogExporter logExporter;
  public SubtitleImportManager subtitleImportManager;
  public MultiTypeWrapper refreshRateWrapper;
  /**
   * Set by onPictureInPictureModeChanged; onPause reads it to skip the paused status while in
   * picture-in-picture.
   */
  public boolean inPictureInPicture;
  public AudioFocusHelper audioFocusController;

  /**
   * Request codes for the three picker flows in onActivityResult; each one picks which helper
   * receives the returned URI.
   */
  public static final int REQUEST_CODE_EXPORT_CRASH_LOG = 7104;
  public static final int REQUEST_CODE_IMPORT_SUBTITLE = 7105;
  public static final int REQUEST_CODE_SAVE_SNAPSHOT = 7106;

  public static final int DEFAULT_INDEX = 0;

  public Long exitingOwner;
  public Integer savedRotationAnimation;
  public Float brightness;
  /**
   * Its payload is used as a HashSet in applyOrientation; any entry in it forces sensor landscape.
   */
  public final MultiTypeWrapper orientationLocks = new MultiTypeWrapper(21);
  public AudioManager audioManager;

  /**
   * Registered in configureFlutterEngine for the becoming-noisy broadcast and unregistered in
   * onDestroy only while deviceChannel is non-null.
   */
  public final EventReceiver noisyReceiver =
      new EventReceiver(1, this);
  /**
   * Registered with the AudioManager in configureFlutterEngine and unregistered in onDestroy when
   * audioManager is set.
   */
  public final AudioDeviceWatcher audioDeviceListener = new AudioDeviceWatcher(this);
  /**
   * Gate for sendPlayerStatus; while false, status strings are dropped rather than queued.
   */
  public boolean statusReady;

  /**
   * 创建各平台通道与原生桥，并注册音频相关的广播与回调。
   */
  public final void configureFlutterEngine(FlutterEngine flutterEngine) {
    if (!delegate.isFlutterEngineFromHost) {
      GeneratedPluginRegistrant.registerWith(flutterEngine);
    }
    DartExecutor dartExecutor = flutterEngine.dartExecutor;

    this.orientationChannel =
        new MethodChannel(dartExecutor.dartMessenger, ORIENTATION_CHANNEL);
    this.orientationChannel.setMethodCallHandler(new PlaybackMethodHandler(this, 0));

    this.playerStatusTracker =
        new PlayerStatusTracker(this, flutterEngine);

    // The status bridge is filled in completely before it is stored in playerStatusBridge, which
    // onPause and onDestroy read.
    PlayerStatusBridge statusBridge = new PlayerStatusBridge();
    statusBridge.speedEstimator =
    new SpeedEstimator();
    statusBridge.context = this.getApplicationContext();
    MethodChannel statusChannel =
        new MethodChannel(dartExecutor.dartMessenger, PLAYER_STATUS_CHANNEL);
    statusBridge.channel = statusChannel;
    statusChannel.setMethodCallHandler(new KeyEventChannelHandler(5, statusBridge));
    playerStatusBridge = statusBridge;

    networkMonitor = new NetworkMonitor(this, flutterEngine);

    refreshRateWrapper = new MultiTypeWrapper(this.getWindow());

    // nativeHdrBridge has to exist before ScreenshotCapture, which takes it as a constructor
    // argument.
    nativeHdrBridge = new NativeHdrBridge(this, flutterEngine);
    screenshotCapture = new ScreenshotCapture(this, flutterEngine, nativeHdrBridge);
    mediaControlManager = new MediaControlManager(this, flutterEngine);
    appUpdater = new AppUpdater(this, flutterEngine);
    discBridge = new DiscBridge(flutterEngine);
    logExporter = new LogExporter(this, flutterEngine);
    subtitleImportManager = new SubtitleImportManager(this, flutterEngine);
    new OfflineTranslator(this, flutterEngine);
    // audioManager feeds the focus helper on the next lines and the device callback registration
    // below.
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    AudioFocusConsumer audioFocusConsumer = new AudioFocusConsumer(this);
    audioFocusController = new AudioFocusHelper(audioManager, audioFocusConsumer);

    deviceChannel =
        new MethodChannel(dartExecutor.dartMessenger, "zennetra/device");
    deviceChannel.setMethodCallHandler(new PlaybackMethodHandler(this, 1));

    // 音频输出即将变为外放（耳机拔出等）时接收广播。
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // On API 33 and later the receiver is registered as not exported, so only the system or this
      // app can deliver the broadcast to it.
      this.registerReceiver(noisyReceiver, new IntentFilter(
          AudioManager.ACTION_AUDIO_BECOMING_NOISY), Context.RECEIVER_NOT_EXPORTED);
    } else {
      this.registerReceiver(noisyReceiver, new IntentFilter(
          AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }
    // A null handler makes the AudioManager deliver the device callbacks on the main looper.
    audioManager.registerAudioDeviceCallback(audioDeviceListener, null);

    this.storageChannel =
        new MethodChannel(dartExecutor.dartMessenger, STORAGE_CHANNEL);
    this.storageChannel.setMethodCallHandler(new PlaybackMethodHandler(this, 2));
  }

  /**
   * 通过设备通道向 Flutter 推送播放状态变更。
   */
  public final void sendPlayerStatus(String status) {
    // Returns without posting before statusReady is set and after onDestroy nulls deviceChannel.
    // Posting through runOnUiThread lets worker threads call this method.
    if (!statusReady || deviceChannel == null) return;
    runOnUiThread(new DispatchTask(6, this, status));
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each request code is checked on its own; only one of the three blocks matches a given call.
    if (requestCode == REQUEST_CODE_EXPORT_CRASH_LOG) {
      LogExporter exporter = this.logExporter;
      if (exporter != null) {
        Executor executor = exporter.executor;
        // With no resultCallback, no export or import is waiting, so a stray result is dropped.
        if (exporter.resultCallback != null) {
          Uri uri;
          if (data == null) {
            uri = null;
          } else {
            uri = data.getData();
          }
          // Importing reads the chosen URI, with variant 1 when pending and 0 otherwise; exporting
          // copies tempFile into the URI. busy is raised before the task starts, so
          // onDestroy keeps resultCallback and tempFile for the running task.
          if (resultCode == RESULT_OK && uri != null) {
            if (exporter.readMode) {
              if (exporter.pending) {
                exporter.busy = true;
                executor.execute(new UriLoadTask(exporter, uri, 1));
              } else {
                exporter.busy = true;
                executor.execute(new UriLoadTask(exporter, uri, 0));
              }
            } else {
              File tempFile = exporter.tempFile;
              exporter.busy = true;
              executor.execute(new FileCopyTask(exporter, tempFile, uri, 1));
            }
          } else {
            // A cancelled pick or a missing URI ends the request: importing replies null and
            // exporting replies Boolean.FALSE.
            exporter.finish(exporter.readMode ? null : Boolean.FALSE, null);
          }
        }
      }
    }
    if (requestCode == REQUEST_CODE_IMPORT_SUBTITLE) {
      SubtitleImportManager importer = this.subtitleImportManager;
      // cancelled is checked as well, because onDestroy clears listener and shuts this
      // importer's executor down.
      if (importer != null && importer.listener != null && !importer.cancelled) {
        Uri uri;
        if (data == null) {
          uri = null;
        } else {
          uri = data.getData();
        }
        if (resultCode == RESULT_OK && uri != null) {
          boolean strict = importer.active;
          // Size cap for the import: active gives 4194304 bytes (4 MiB); otherwise the cap is
          // 67108864 bytes (64 MiB).
          long maxBytes = strict ? 4194304L : 67108864L;
          importer.executor.execute(new SubtitleImporter(importer, uri, maxBytes, strict));
        } else {
          // listener is cleared before the reply, so the same request is never answered
          // twice.
          MethodChannel.Result result = importer.listener;
          importer.listener = null;
          result.success(null);
        }
      }
    }
    if (requestCode == REQUEST_CODE_SAVE_SNAPSHOT) {
      ScreenshotCapture capture = this.screenshotCapture;
      if (capture != null) {
        // The pending file is taken and cleared first, so a repeated result for this code finds
        // nothing to do.
        File pendingFile = capture.file;
        capture.file = null;
        if (pendingFile != null) {
          Uri target;
          if (resultCode == RESULT_OK && data != null) {
            target = data.getData();
          } else {
            target = null;
          }
          // With no destination, the temporary snapshot is deleted and the capture reports
          // failure. Otherwise the copy task (variant 2) writes it to the chosen URI.
          if (target == null) {
            pendingFile.delete();
            capture.finish(null, null, false, null);
            return;
          }
          capture.executor.execute(new FileCopyTask(capture, pendingFile, target, 2));
        }
      }
    }
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The smallest screen side in dp can change with the configuration, so the orientation rule is
    // evaluated again.
    applyOrientation();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Applied at creation; with no orientation locks held, the result depends only on the smallest
    // screen side.
    applyOrientation();
  }

  /**
   * 销毁时关闭各通道与原生桥，释放原生资源。
   */
  @Override
  public final void onDestroy() {
    // Each helper is torn down only if configureFlutterEngine created it. Unregistering the noisy
    // receiver and calling super come last.
    MediaControlManager mediaControl = this.mediaControlManager;
    if (mediaControl != null) {
      mediaControl.release();
      mediaControl.activity.unregisterReceiver(mediaControl.controlReceiver);
      mediaControl.channel.setMethodCallHandler(null);
    }
    AppUpdater updater = appUpdater;
    if (updater != null) {
      Context context = updater.activity;
      // Setting serviceStarted stops setInstallStatus from pushing status to this updater. Each
      // static weak reference is cleared only if it still points at this updater.
      updater.serviceStarted = true;
      if (UpdateInstallReceiver.updateControllerRef.get() == updater) {
        UpdateInstallReceiver.updateControllerRef.clear();
      }
      if (AppUpdateDownloadService.updaterRef.get() == updater) {
        AppUpdateDownloadService.updaterRef.clear();
      }
      // The download service is stopped and any pending download is cancelled before the channel
      // and executor go away.
      context.stopService(new Intent(context, AppUpdateDownloadService.class));
      if (updater.downloadCallback != null) {
        updater.abortDownload();
      }
      updater.updateChannel.setMethodCallHandler(null);
      updater.executor.shutdown();
    }
    if (refreshRateWrapper != null) {
      try {
        // The payload is cast to RefreshRateController, and a RuntimeException from the cast or
        // the mode change is swallowed so teardown continues. The window's saved display
        // mode is restored and brightness goes to 0.
        RefreshRateController rc = (RefreshRateController) refreshRateWrapper.payload;
        rc.restorePreferredMode();
        k1.e_2.f(0.0f);
      } catch (RuntimeException ignored) {
      }
    }
    if (orientationChannel != null) {
      orientationChannel.setMethodCallHandler(null);
      orientationChannel = null;
    }
    if (storageChannel != null) {
      storageChannel.setMethodCallHandler(null);
      storageChannel = null;
    }
    pendingPermissionResult = null;
    PlayerStatusTracker tracker = this.playerStatusTracker;
    if (tracker != null) {
      tracker.disposed = true;
      ((MethodChannel) tracker.channel).setMethodCallHandler(null);
    }
    PlayerStatusBridge statusBridge = this.playerStatusBridge;
    if (statusBridge != null) {
      ((MethodChannel) statusBridge.channel).setMethodCallHandler(null);
      // Position and timestamp go back to -1 and the samples are emptied, the same reset that
      // onPause performs.
      SpeedEstimator estimator = (SpeedEstimator) statusBridge.speedEstimator;
      estimator.previousStart = -1L;
      estimator.previousEnd = -1L;
      estimator.samples.clear();
      statusBridge.lastReport = null;
    }
    NetworkMonitor monitor = networkMonitor;
    if (monitor != null) {
      monitor.stopObserving();
      monitor.client.setStreamHandler(null);
    }
    ScreenshotCapture capture = this.screenshotCapture;
    if (capture != null) {
      capture.closed = true;
      capture.channel.setMethodCallHandler(null);
      capture.pendingResult = null;
      File pendingFile = capture.file;
      if (pendingFile != null) {
        pendingFile.delete();
      }
      capture.file = null;
      capture.executor.shutdown();
    }
    NativeHdrBridge hdrBridge = this.nativeHdrBridge;
    // destroyed doubles as a guard, so this teardown runs at most once per bridge.
    if (hdrBridge != null && !hdrBridge.destroyed) {
      hdrBridge.destroyed = true;
      hdrBridge.executor.shutdown();
      hdrBridge.displayManager.unregisterDisplayListener(hdrBridge.displayListener);
      hdrBridge.ownerIds.clear();
      // Views are released from a snapshot of the map's values, so the loop is unaffected if a
      // release changes surfaceEntries.
      ArrayList<HdrSurfaceView> views = new ArrayList<>(hdrBridge.surfaceEntries.values());
      for (HdrSurfaceView view : views) {
        view.release();
      }
      hdrBridge.surfaceEntries.clear();
      hdrBridge.channel.setMethodCallHandler(null);
    }
    LogExporter exporter = this.logExporter;
    if (exporter != null) {
      exporter.closed = true;
      exporter.client.setMethodCallHandler(null);
      exporter.executor.shutdown();
      // A running export or import keeps its resultCallback and temp file; only an idle exporter
      // drops them here.
      if (!exporter.busy) {
        exporter.resultCallback = null;
        File tempFile = exporter.tempFile;
        if (tempFile != null) {
          tempFile.delete();
          exporter.tempFile = null;
        }
      }
    }
    SubtitleImportManager importer = this.subtitleImportManager;
    if (importer != null) {
      importer.cancelled = true;
      importer.importQueue.setMethodCallHandler(null);
      importer.listener = null;
      // Closing the open stream and calling shutdownNow stop an import in flight before its
      // temporary files are deleted.
      Closeable openStream = importer.activeStream;
      if (openStream != null) {
        try {
          openStream.close();
        } catch (Exception ignored) {
        }
      }
      importer.executor.shutdownNow();
      for (File file : importer.importedFiles) {
        file.delete();
      }
      importer.importedFiles.clear();
    }
    if (discBridge != null) {
      discBridge.destroy();
    }
    // configureFlutterEngine sets audioManager just before it builds the focus helper, so a
    // non-null audioManager means both exist.
    if (audioManager != null) {
      audioFocusController.abandonFocus();
      audioManager.unregisterAudioDeviceCallback(audioDeviceListener);
    }
    // configureFlutterEngine sets deviceChannel before it registers the noisy receiver. Nulling
    // the field afterwards keeps a repeated call from unregistering a second time.
    if (deviceChannel != null) {
      this.unregisterReceiver(noisyReceiver);
      deviceChannel.setMethodCallHandler(null);
      deviceChannel = null;
    }
    super.onDestroy();
  }

  /**
   * 暂停时恢复刷新率设置、重置播放状态统计并发送"已暂停"状态。
   */
  @Override
  public final void onPause() {
    // Only this activity's own reference is cleared, so a newer activity that has already
    // registered itself is left alone.
    if (UpdateInstallReceiver.activityRef.get() == this) {
      UpdateInstallReceiver.activityRef.clear();
    }
    if (refreshRateWrapper != null) {
      RefreshRateController rc = (RefreshRateController) refreshRateWrapper.payload;
      try {
        // enabled is cleared first, so the brightness expression below always evaluates to 0
        // during a pause.
        rc.enabled = false;
        rc.restorePreferredMode();
        k1.e_2.f((float) (rc.overridden && rc.enabled
            ? rc.requestedRate : 0.0));
      } catch (RuntimeException ignored) {
      }
    }
    // Resetting the estimator means the next report starts with no prior position or timestamp.
    PlayerStatusBridge statusBridge = this.playerStatusBridge;
    if (statusBridge != null) {
      SpeedEstimator estimator = (SpeedEstimator) statusBridge.speedEstimator;
      estimator.previousStart = -1L;
      estimator.previousEnd = -1L;
      estimator.samples.clear();
      statusBridge.lastReport = null;
    }
    // 进入画中画时不视为暂停。
    if (!inPictureInPicture && !isInPictureInPictureMode()) {
      sendPlayerStatus("已暂停");
    }
    super.onPause();
  }

  /**
   * 画中画模式切换回调，通知前端更新播放器 UI 状态。
   */
  @Override
  public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,
                                            Configuration newConfig) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    // Stored before the UI notice is posted, so a following onPause sees the new mode.
    inPictureInPicture = isInPictureInPictureMode;
    // No notice is posted before configureFlutterEngine sets deviceChannel or after onDestroy
    // clears it.
    if (deviceChannel != null) {
      runOnUiThread(new PipChangedRunnable(this,
          isInPictureInPictureMode));
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_CODE_PERMISSIONS && pendingPermissionResult != null) {
      // 取出并置空，只回复一次。
      MethodChannel.Result reply = pendingPermissionResult;
      pendingPermissionResult = null;
      // The reply carries the permission map read fresh through collectPermissionStatus rather
      // than the grantResults array.
      reply.success(collectPermissionStatus());
    }
  }

  /**
   * Activity 恢复时重新应用刷新率设置，并检查待安装任务。
   */
  @Override
  public final void onResume() {
    super.onResume();
    AppUpdater updater = appUpdater;
    if (updater != null) {
      // The updater's activity becomes the install receiver's target, and a confirm intent stored
      // while the activity was away is launched now.
      MainActivity activity = updater.activity;
      UpdateInstallReceiver.activityRef = new WeakReference<>(activity);
      UpdateInstallReceiver.startPendingInstall();
    }
    if (refreshRateWrapper != null) {
      RefreshRateController rc = (RefreshRateController) refreshRateWrapper.payload;
      try {
        // enabled is set before the brightness call, so brightness becomes requestedRate when
        // overridden is set and 0 otherwise.
        rc.enabled = true;
        rc.applyBestRefreshRate();
        k1.e_2.f((float) (rc.overridden && rc.enabled
            ? rc.requestedRate : 0.0));
      } catch (RuntimeException ignored) {
      }
    }
  }

  /**
   * 在 {@link android.view.Window} 级别直接设置屏幕亮度，负值表示跟随系统。
   */
  public final void setScreenBrightness(float value) {
    WindowManager.LayoutParams attrs = getWindow().getAttributes();
    // Negative values hand control back to the system; other values are clamped to 0.02–1.0, so
    // 0.0 becomes 0.02 and 1.5 becomes 1.0.
    attrs.screenBrightness =
        value < 0.0f
            ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            : Math.max(0.02f, Math.min(1.0f, value));
    getWindow().setAttributes(attrs);
  }

  /**
   * Builds the map sent back for a permission request. On API 33 and later, media means
   * READ_MEDIA_VIDEO and notifications need POST_NOTIFICATIONS. On older releases, media means
   * READ_EXTERNAL_STORAGE and notifications are reported as granted. appStorageReady is always
   * true.
   */
  public final HashMap<String, Object> collectPermissionStatus() {
    int api = Build.VERSION.SDK_INT;
    boolean media;
    boolean notification;
    if (api >= Build.VERSION_CODES.TIRAMISU) {
      media = checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO)
          == PackageManager.PERMISSION_GRANTED;
      notification = checkSelfPermission(
          android.Manifest.permission.POST_NOTIFICATIONS
      ) == PackageManager.PERMISSION_GRANTED;
    } else {
      media = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED;
      notification = true;
    }
    HashMap<String, Object> result = new HashMap<>();
    result.put("appStorageReady", true);
    result.put("mediaGranted", media);
    result.put("notificationsGranted", notification);
    result.put("sdk", api);
    return result;
  }

  /**
   * 有方向锁定时横屏；否则屏幕最短边小于 600dp 的设备（手机）竖屏，其余不限制。
   */
  public final void applyOrientation() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
    // Example: 1080×2400 px at density 2.75 gives a smallest side of about 393 dp, so portrait;
    // 1600×2560 px at density 2.0 gives 800 dp, so unspecified.
    int min = Math.min(metrics.widthPixels, metrics.heightPixels);
    float minDp = min / metrics.density;
    // The minDp > 0 test keeps zero metrics from being treated as a phone.
    boolean phone = minDp > 0 && minDp < 600.0f;
    int orientation = !((HashSet) orientationLocks.payload).isEmpty()
        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        : (phone
        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    // The orientation is requested only when it differs, so repeated configuration changes don't
    // set the same value again.
    if (getRequestedOrientation() != orientation) {
      setRequestedOrientation(orientation);
    }
  }
}
