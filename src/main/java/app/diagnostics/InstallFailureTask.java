/*
 * Runs on the UI thread after an install attempt fails: it clears the download flag, marks the
 * shared install status failed when it belongs to this attempt, and reports the message.
 */
package app.diagnostics;

import com.zennetra.player.UpdateInstallReceiver;
import io.flutter.plugin.common.MethodChannel;

/** 安装失败时复位状态并反馈错误。 */
public final class InstallFailureTask implements Runnable {
    public final AppUpdater updater;
    public final int sessionId;
    public final MethodChannel.Result callback;
    public final String message;

    public InstallFailureTask(AppUpdater updater, int sessionId, MethodChannel.Result callback, String message) {
        this.updater = updater;
        this.sessionId = sessionId;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        updater.downloadRequested = false;
        // 仅在没有等待中的会话或等待的正是当前会话时标记失败。
        if (UpdateInstallReceiver.pendingSessionId == -1 ||
                UpdateInstallReceiver.pendingSessionId == sessionId) {
            // Another session's pending state is left alone, so a late failure cannot overwrite
            // it.
            UpdateInstallReceiver.pendingSessionId = -1;
            UpdateInstallReceiver.setInstallStatus("failed");
        }
        // The error goes back to the caller only while serviceStarted is false.
        if (!updater.serviceStarted) {
            callback.error("install", message, null);
        }
    }
}
