/*
 * Checks a downloaded APK against the installed app, streams it into a PackageInstaller session
 * while hashing it, and commits only if the SHA-256 matches the expected hex string. The APK is
 * read from the apkDir directory under the name <sha256>.apk. Success posts DispatchTask to the
 * UI thread; any exception abandons a created session and posts InstallFailureTask with a message.
 */
package app.diagnostics;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import app.compat.WindowCompatHelper;
import app.stream.DispatchTask;
import com.zennetra.player.UpdateInstallReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import io.flutter.plugin.common.MethodChannel;

/** APK 下载后校验并提交系统安装会话的一次性任务。 */
public final class ApkInstallTask implements Runnable {
    public final AppUpdater updater;
    public final File apkDir;
    public final String sha256;
    public final String expectedVersion;
    public final MethodChannel.Result callback;

    public ApkInstallTask(AppUpdater updater, File file, String sha256, String version, MethodChannel.Result callback) {
        this.updater = updater;
        this.apkDir = file;
        this.sha256 = sha256;
        this.expectedVersion = version;
        this.callback = callback;
    }

    @Override
    public void run() {
        File file = new File(apkDir, sha256.concat(".apk"));
        PackageInstaller installer = updater.activity.getPackageManager().getPackageInstaller();
        // -1 means no session exists yet; the abandon step and InstallFailureTask both rely on
        // that value.
        int sessionId = -1;
        try {
            // 必须与当前应用同包名、同签名，且版本更高。
            PackageManager manager = updater.activity.getPackageManager();
            // The same flags serve both lookups, so the two signer sets are built the same way and
            // compare like for like.
            int packageFlags = Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
            PackageInfo installed = manager.getPackageInfo(updater.activity.getPackageName(), packageFlags);
            PackageInfo update = manager.getPackageArchiveInfo(file.getAbsolutePath(), packageFlags);
            // The archive must parse, keep the package name, carry exactly the expected
            // versionName, have a strictly greater version code and an equal, non-empty signer
            // set, so reinstalling the same version is refused.
            if (update == null ||
                    !installed.packageName.equals(update.packageName) ||
                    !expectedVersion.equals(update.versionName) ||
                    (Build.VERSION.SDK_INT >= 28 ? update.getLongVersionCode() : update.versionCode) <=
                            (Build.VERSION.SDK_INT >= 28 ? installed.getLongVersionCode() : installed.versionCode) ||
                    AppUpdater.getSignatures(installed).isEmpty() ||
                    !AppUpdater.getSignatures(installed).equals(AppUpdater.getSignatures(update))) {
                throw new IllegalArgumentException("APK 与当前包名、签名或版本不匹配");
            }
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // 仅允许同包名更新。
            params.setAppPackageName(installed.packageName);
            params.setSize(file.length());
            if (Build.VERSION.SDK_INT >= 31) {
                WindowCompatHelper.setRequireUserAction(params);
            }
            sessionId = installer.createSession(params);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                try (FileInputStream input = new FileInputStream(file)) {
                    try (OutputStream output = session.openWrite("base.apk", 0, file.length())) {
                        byte[] buffer = new byte[1 << 18];
                        int read;
                        while ((read = input.read(buffer)) != -1) {
                            // Hashing the very bytes written into the session means the verified
                            // content is what gets committed, not a later reread of the file.
                            digest.update(buffer, 0, read);
                            output.write(buffer, 0, read);
                        }
                        session.fsync(output);
                    }
                }
                // 常量时间比较，避免旁路时序。
                byte[] expected = new byte[32];
                for (int i = 0; i < 32; ++i) {
                    // Each pair of hex digits becomes one byte, e.g. "ff" parses to 255 and casts
                    // to -1; a string shorter than 64 characters fails here, and a non-hex pair
                    // throws NumberFormatException, an IllegalArgumentException subclass whose own
                    // message reaches the caller.
                    expected[i] = (byte) Integer.parseInt(sha256.substring(i * 2, i * 2 + 2), 16);
                }
                if (!MessageDigest.isEqual(digest.digest(), expected)) {
                    throw new IllegalArgumentException("APK 校验失败，请删除后重新下载");
                }
                Intent intent = new Intent(updater.activity, UpdateInstallReceiver.class)
                        .setAction(updater.activity.getPackageName() + ".INSTALL_RESULT");
                // The session id as request code gives each session its own PendingIntent; on API
                // 31 and later it must be mutable so the installer can add its status extras.
                PendingIntent statusReceiver = PendingIntent.getBroadcast(
                        updater.activity,
                        sessionId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT |
                                (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0)
                );
                // Set before commit so the receiver and InstallFailureTask can tell whether a
                // result belongs to this session.
                UpdateInstallReceiver.pendingSessionId = sessionId;
                UpdateInstallReceiver.installStatus = "waiting";
                session.commit(statusReceiver.getIntentSender());
            }
            // 请求已交给系统安装器。
            updater.activity.runOnUiThread(new DispatchTask(2, updater, callback));
        } catch (Exception error) {
            // Abandoning discards the staged bytes, so a failed attempt leaves no open session
            // behind.
            if (sessionId >= 0) {
                try {
                    installer.abandonSession(sessionId);
                } catch (RuntimeException ignored) {
                    // 会话可能已被系统接管或终止。
                }
            }
            // Only validation errors keep their own text; I/O, permission and other failures share
            // one generic message.
            String message = error instanceof IllegalArgumentException ?
                    error.getMessage() :
                    "无法启动系统安装，请检查存储空间和安装权限";
            updater.activity.runOnUiThread(new InstallFailureTask(updater, sessionId, callback, message));
        }
    }
}
