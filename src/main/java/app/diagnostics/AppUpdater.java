/*
 * Connects the app-update platform channel to native update code. The constructor creates the
 * channel and publishes this instance to the install receiver and the download service through
 * weak references in their static fields. It then hands incoming calls to an UpdateBridgeHandler
 * that works in an app-updates folder under the app's files directory. Static helpers check
 * version strings and collect a package's signing certificates. abortDownload either fails a
 * pending download reply or tells Dart the service stopped.
 */
package app.diagnostics;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;

import com.zennetra.player.AppUpdateDownloadService;
import com.zennetra.player.MainActivity;
import com.zennetra.player.UpdateInstallReceiver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import io.flutter.plugin.common.MethodChannel;

/** Native side of the "zennetra/app-update" channel. */
public final class AppUpdater {
    /**
     * This is a loose shape check: an optional beta prefix, three numeric parts of one to five
     * digits, and an optional fourth part with no leading zeros. isValidVersion narrows it by
     * prefix.
     */
    private static final Pattern VERSION = Pattern.compile(
            "(?:beta\\.)?[0-9]{1,5}\\.[0-9]{1,5}\\.[0-9]{1,5}(?:\\.(?:0|[1-9][0-9]*))?");
    private static final Pattern BETA_VERSION = Pattern.compile(
            "beta\\.[0-9]{1,5}\\.[0-9]{1,5}\\.[0-9]{1,5}\\.(?:0|[1-9][0-9]*)");
    private static final Pattern STABLE_VERSION = Pattern.compile(
            "[0-9]{1,5}\\.[0-9]{1,5}\\.[0-9]{1,5}");
    public final MethodChannel updateChannel;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final MainActivity activity;

    public MethodChannel.Result downloadCallback;
    public boolean downloadRequested;
    public boolean serviceStarted;

    public AppUpdater(MainActivity activity, FlutterPluginBinding binding) {
        this.activity = activity;
        updateChannel = new MethodChannel(binding.engine.messenger, "zennetra/app-update");
        // Weak references let the receiver and service reach this updater without keeping it, and
        // the activity it holds, from being collected.
        UpdateInstallReceiver.updateControllerRef =
                new WeakReference<>(this);
        AppUpdateDownloadService.updaterRef =
                new WeakReference<>(this);
        File updateDir = new File(activity.getFilesDir(), "app-updates");
        updateChannel.setMethodCallHandler(new UpdateBridgeHandler(this, updateDir, activity));
    }

    public static boolean isValidVersion(String version) {
        return version != null
                && VERSION.matcher(version).matches()
                && (version.startsWith("beta.")
                ? BETA_VERSION.matcher(version).matches()
                : STABLE_VERSION.matcher(version).matches());
    }

    public static HashSet<Signature> getSignatures(PackageInfo info) {
        Signature[] found;
        // A missing signingInfo on API 28 and later, or a missing signature array before it, gives
        // an empty set rather than null.
        if (Build.VERSION.SDK_INT >= 28) {
            found = info.signingInfo == null
                    ? null
                    : info.signingInfo.getApkContentsSigners();
        } else {
            //noinspection deprecation
            found = info.signatures;
        }
        HashSet<Signature> signatures = new HashSet<>();
        if (found != null) {
            for (Signature signature : found) signatures.add(signature);
        }
        return signatures;
    }

    /** Fails a pending download request, or tells Dart the download service stopped. */
    public void abortDownload() {
        MethodChannel.Result callback = downloadCallback;
        // The field is cleared before replying, so a second call cannot answer the same request
        // again.
        downloadCallback = null;
        if (callback != null) {
            callback.error(
                    "download",
                    "系统无法启动后台下载，请返回映屿后重试",
                    null);
            return;
        }
        if (!serviceStarted) updateChannel.invokeMethod("downloadServiceStopped", null, null);
    }

}
