/*
 * Looks up this app's native crash records in the system's application exit info and turns the
 * tombstone trace of the first matching record into a status map. loadExitInfo answers from
 * cachedExitInfo when it is set. Otherwise it starts a single daemon CrashInfoReader thread,
 * guarded by reading, which calls readExitInfo and fills the cache. Every returned map carries a
 * "status" key.
 */
package app.diagnostics;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import io.flutter.plugin.common.MethodChannel;

public abstract class ExitInfoReader {
  public static final AtomicBoolean reading = new AtomicBoolean();
  public static volatile HashMap<String, Object> cachedExitInfo;

  public static HashMap<String, Object> statusMap(String status) {
    HashMap<String, Object> result = new HashMap<>();
    result.put("status", status);
    return result;
  }

  public static HashMap<String, Object> readExitInfo(Context context) {
    if (Build.VERSION.SDK_INT < 31) return statusMap("unsupported");
    ActivityManager manager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (manager == null) return statusMap("unavailable");
    String packageName = context.getPackageName();
    // Only the first entry whose process name equals the package name and whose reason is a native
    // crash is examined; records from other processes are skipped.
    for (ApplicationExitInfo info
        : manager.getHistoricalProcessExitReasons(packageName, 0, 0))
      if (packageName.equals(info.getProcessName())
          && info.getReason() == ApplicationExitInfo.REASON_CRASH_NATIVE) {
        HashMap<String, Object> result;
        try (InputStream trace = info.getTraceInputStream()) {
          result = trace == null ? statusMap("unavailable")
              : DiagnosticsUtils.parseTombstone(trace, packageName);
          // A parsed tombstone is rejected when the system recorded a positive status that differs
          // from the parsed signal. For example, status 11 with a parsed signal of 6 becomes
          // "invalid".
          if ("available".equals(result.get("status")) && info.getStatus() > 0
              && !Integer.valueOf(info.getStatus()).equals(result.get("signal")))
            result = statusMap("invalid");
        } catch (ReadException ex) {
          result = statusMap(ex.code);
        } catch (IOException | RuntimeException ignored) {
          result = statusMap("invalid");
        }
        // timestamp and exitSignal are added whatever the parse outcome.
        result.put("timestamp", info.getTimestamp());
        result.put("exitSignal", info.getStatus());
        return result;
      }
    return statusMap("none");
  }

  public static void loadExitInfo(Context context, MethodChannel.Result callback) {
    HashMap<String, Object> cached = cachedExitInfo;
    if (cached != null) { callback.success(cached); return; }
    // Only the caller that flips reading from false to true starts a thread; concurrent callers
    // get "reading" at once.
    if (!reading.compareAndSet(false, true)) {
      callback.success(statusMap("reading")); return;
    }
    Context applicationContext = context.getApplicationContext();
    Thread reader = new Thread(
        new CrashInfoReader(applicationContext, callback, 1), "zennetra-crash-read");
    reader.setDaemon(true);
    try {
      reader.start();
    } catch (RuntimeException ignored) {
      cachedExitInfo = statusMap("unavailable");
      callback.success(cachedExitInfo);
    }
  }
}
