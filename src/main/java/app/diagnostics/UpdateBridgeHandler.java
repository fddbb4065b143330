/*
 * Dispatches on call.method over named update actions: queuing an APK install task, reporting or
 * requesting install permission, starting or stopping a foreground download service, verifying a
 * signed payload, and opening browser pages. It reads and sets state on AppUpdater
 * (downloadRequested, downloadCallback, executor) and reads UpdateInstallReceiver.installStatus,
 * so a new install or download is refused while one is recorded as under way.
 */
package app.diagnostics;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import com.zennetra.player.AppUpdateDownloadService;
import com.zennetra.player.MainActivity;
import com.zennetra.player.UpdateInstallReceiver;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class UpdateBridgeHandler implements MethodChannel.MethodCallHandler {

    public final MainActivity activity;

    public final AppUpdater installer;

    public final File updateDir;

    public UpdateBridgeHandler(
            final AppUpdater installer,
            final File updateDir,
            final MainActivity activity
    ) {
        this.installer = installer;
        this.updateDir = updateDir;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(final MethodCall call, final MethodChannel.Result reply) {
        final AppUpdater installer = this.installer;
        final File updateDir = this.updateDir;
        final Context context = this.activity;
        switch (call.method) {
            case "install": {
                final String digest = (String) call.argument("digest");
                final String version = (String) call.argument("version");
                // Refused while an install is requested, waiting or confirming, or when digest is
                // not exactly 64 lowercase hex characters, or when version fails
                // AppUpdater.isValidVersion.
                if (installer.downloadRequested
                        || "waiting".equals(UpdateInstallReceiver.installStatus)
                        || "confirming".equals(UpdateInstallReceiver.installStatus)
                        || digest == null
                        || !digest.matches("[0-9a-f]{64}")
                        || !AppUpdater.isValidVersion(version)) {
                    reply.error("update", "安装任务已开始或更新信息无效", null);
                } else if (!context.getPackageManager().canRequestPackageInstalls()) {
                    reply.error("permission", "需要系统安装授权", null);
                } else {
                    // Set before the task is queued, so a repeated install call is refused while
                    // it stays true.
                    installer.downloadRequested = true;
                    // reply goes to ApkInstallTask and is not used here after queuing.
                    installer.executor.execute(
                            new ApkInstallTask(
                                    installer,
                                    updateDir,
                                    digest,
                                    version,
                                    reply
                            )
                    );
                }
                return;
            }
            case "permission":
                reply.success(context.getPackageManager().canRequestPackageInstalls());
                return;
            case "settings":
                try {
                    // Opens the system page where the user lets this package install apps.
                    context.startActivity(
                            new Intent(
                                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:" + context.getPackageName())
                            )
                    );
                    reply.success(null);
                } catch (final RuntimeException ignored) {
                    reply.error("settings", "请在系统设置中允许映屿安装应用", null);
                }
                return;
            case "directory":
                reply.success(updateDir.getAbsolutePath());
                return;
            case "startDownloadService": {
                final String version = (String) call.arguments;
                // A stored downloadCallback means a download request is already pending, so a
                // second one is refused.
                if (installer.downloadCallback != null || !AppUpdater.isValidVersion(version)) {
                    reply.error("download", "更新下载请求无效", null);
                    return;
                }
                try {
                    // reply is stored, not used here; if starting the service throws,
                    // abortDownload runs with it still stored.
                    installer.downloadCallback = reply;
                    context.startForegroundService(
                            new Intent(context, AppUpdateDownloadService.class).putExtra(
                                    "version",
                                    version
                            )
                    );
                } catch (final RuntimeException error) {
                    installer.abortDownload();
                }
                return;
            }
            case "stopDownloadService":
                context.stopService(new Intent(context, AppUpdateDownloadService.class));
                // abortDownload runs only when a download reply is still stored.
                if (installer.downloadCallback != null) {
                    installer.abortDownload();
                }
                reply.success(null);
                return;
            case "installState":
                reply.success(UpdateInstallReceiver.installStatus);
                return;
            case "verifyRelease":
                boolean verified = false;
                try {
                    final byte[] payload = (byte[]) call.argument("payload");
                    final byte[] signature = (byte[]) call.argument("signature");
                    final String keyText = (String) call.argument("key");
                    // Size limits on payload (24000 bytes), signature (512 bytes) and key text
                    // (1024 characters) are checked before any decoding.
                    if (payload != null
                            && payload.length <= 24000
                            && signature != null
                            && signature.length <= 512
                            && keyText != null
                            && keyText.length() <= 1024) {
                        // The key text is Base64 of an X.509 public key encoding; it is tried as
                        // EC with SHA256withECDSA and, if that throws, as RSA with SHA256withRSA.
                        final byte[] keyBytes = Base64.decode(keyText, Base64.DEFAULT);
                        final X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
                        PublicKey key;
                        String algorithm;
                        try {
                            key = KeyFactory.getInstance("EC").generatePublic(spec);
                            algorithm = "SHA256withECDSA";
                        } catch (final Exception ignored) {
                            key = KeyFactory.getInstance("RSA").generatePublic(spec);
                            algorithm = "SHA256withRSA";
                        }
                        final Signature verifier = Signature.getInstance(algorithm);
                        verifier.initVerify(key);
                        verifier.update(payload);
                        verified = verifier.verify(signature);
                    }
                } catch (final Exception ignored) {
                    // Any exception, including bad Base64 or a key neither factory accepts, yields
                    // false.
                    verified = false;
                }
                reply.success(verified);
                return;
            case "openRepository":
            case "openFeedbackIssue":
            case "openBetaRelease":
                final String url;
                if ("openBetaRelease".equals(call.method)) {
                    final String betaTag = (String) call.arguments;
                    // "beta.1.2.3.0" and "android-beta.1.2.3.17" pass; "beta.1.2.3.07" fails
                    // because the last part may start with 0 only when it is 0.
                    if (betaTag == null || !betaTag.matches(
                            "(?:android-)?beta\\.[0-9]{1,5}\\.[0-9]{1,5}\\.[0-9]{1,5}\\."
                                    + "(?:0|[1-9][0-9]*)"
                    )) {
                        reply.error("browser", "Beta 发布地址无效", null);
                        return;
                    }
                    url = "https://repo.example/app/releases/tag/"
                            + betaTag;
                } else if ("openFeedbackIssue".equals(call.method)) {
                    final String buildVersion = (String) call.arguments;
                    if (buildVersion == null || !buildVersion.matches(
                            "(?:beta\\.)?[0-9]{1,5}\\.[0-9]{1,5}\\.[0-9]{1,5}"
                                    + "(?:\\.[0-9]{1,36})?"
                    )) {
                        reply.error("browser", "反馈页版本无效", null);
                        return;
                    }
                    url = Uri.parse("https://repo.example/app/issues/new")
                            .buildUpon()
                            .appendQueryParameter("title", "[Android] ")
                            .appendQueryParameter(
                                    "body",
                                    "平台：Android\n映屿版本：" + buildVersion  + "\n\n"
                            )
                            .build()
                            .toString();
                } else {
                    url = "https://repo.example/app";
                }
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // The selector limits resolution to apps in the browser category, so the
                    // address opens in a browser rather than in another app that claims it.
                    intent.setSelector(
                            new Intent(Intent.ACTION_MAIN).addCategory(
                                    Intent.CATEGORY_APP_BROWSER
                            )
                    );
                    context.startActivity(intent);
                    reply.success(null);
                } catch (final ActivityNotFoundException | SecurityException ignored) {
                    // A missing browser or a refused launch both end with the code "browser".
                    reply.error("browser", "无法打开浏览器", null);
                }
                return;
            default:
                reply.notImplemented();
        }
    }
}
