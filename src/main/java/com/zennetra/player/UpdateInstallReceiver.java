/*
 * Tracks one package-install session through static state shared with AppUpdater and MainActivity.
 * onReceive accepts only this package's INSTALL_RESULT action and stores a confirmation intent
 * when user action is pending. Final results become status strings, which setInstallStatus records
 * and forwards to the registered updater. MainActivity.onResume sets activityRef and calls
 * startPendingInstall, so a confirmation that arrived in the background is launched on return.
 */
package com.zennetra.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import app.diagnostics.AppUpdater;

import java.lang.ref.WeakReference;

/**
 * 接收 PackageInstaller 回传的安装结果，并在合适时机启动确认 Activity。
 */
public final class UpdateInstallReceiver extends BroadcastReceiver {
  public static volatile String installStatus = "idle";
  /**
   * -1 means no session is being waited on, and a result from any session is accepted.
   */
  public static volatile int pendingSessionId = -1;
  public static Intent pendingConfirmIntent;

  /** 接收安装状态变化的更新控制器。 */
  public static WeakReference<AppUpdater> updateControllerRef =
      new WeakReference<>(null);

  /** 当前活跃的 Activity，用于直接启动安装确认界面。 */
  public static WeakReference<Activity> activityRef =
      new WeakReference<>(null);

  /**
   * 若存在待安装的确认 Intent 且 Activity 活跃，立即启动安装界面。
   */
  public static void startPendingInstall() {
    Activity activity = activityRef.get();
    // Does nothing without a live activity or a stored intent. The intent is cleared whether the
    // launch succeeds or throws, so it is started at most once.
    if (activity == null || activity.isFinishing()) return;
    Intent confirmIntent = pendingConfirmIntent;
    if (confirmIntent == null) return;
    try {
      activity.startActivity(confirmIntent);
      pendingConfirmIntent = null;
      setInstallStatus("confirming");
    } catch (RuntimeException e) {
      pendingConfirmIntent = null;
      setInstallStatus("failed");
    }
  }

  public static void setInstallStatus(String status) {
    installStatus = status;
    AppUpdater controller = updateControllerRef.get();
    // A cleared reference, or serviceStarted (which MainActivity.onDestroy sets), stops the push;
    // installStatus is updated either way.
    if (controller != null && !controller.serviceStarted) {
      controller.updateChannel.invokeMethod("changed", status, null);
    }
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String expectedAction = context.getPackageName()
        + ".INSTALL_RESULT";
    if (!expectedAction.equals(intent.getAction())) return;

    int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
    if (sessionId < 0) return;

    // 已有等待中的会话时，忽略其它会话的结果
    if (pendingSessionId != -1 && sessionId != pendingSessionId) return;

    // A missing status counts as STATUS_FAILURE. Example: with session 12 pending, a result for
    // session 15 has already been dropped above.
    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
        PackageInstaller.STATUS_FAILURE);
    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
      Intent confirmIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        confirmIntent = intent.getParcelableExtra(
            Intent.EXTRA_INTENT,
            Intent.class);
      } else {
        //noinspection deprecation
        confirmIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
      }
      pendingConfirmIntent = confirmIntent;
      pendingSessionId = sessionId;
      // A missing confirm intent reports failed, but the session id stays pending.
      setInstallStatus(confirmIntent != null ? "waiting" : "failed");
      startPendingInstall();
    } else {
      pendingConfirmIntent = null;
      pendingSessionId = -1;
      // Success maps to installed, FAILURE_ABORTED maps to cancelled, and every other status maps
      // to failed.
      setInstallStatus(status == PackageInstaller.STATUS_SUCCESS ? "installed" :
          status == PackageInstaller.STATUS_FAILURE_ABORTED ? "cancelled" : "failed");
    }
  }
}
