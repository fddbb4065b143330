/*
 * Background task that gathers one diagnostics result and hands it to a ReplyHandler on the main
 * thread. A nonzero mode reads native crash exit info through ExitInfoReader. Mode 0 reads through
 * AnrTraceReader and adds the count of open file descriptors. In both cases the result is stored
 * in the matching static cache before a ResultDispatcher is posted to the main looper.
 */
package app.diagnostics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;


import java.io.File;
import java.util.HashMap;
import io.flutter.plugin.common.MethodChannel;

public final class CrashInfoReader implements Runnable {
  public final int mode; public final Context context;
  public final MethodChannel.Result callback;

  public CrashInfoReader(Context context, MethodChannel.Result callback, int mode) {
    this.mode = mode; this.context = context; this.callback = callback;
  }

  @Override public void run() {
    if (mode != 0) {
      Context applicationContext = context;
      MethodChannel.Result callback = this.callback;
      HashMap<String, Object> result;
      try {
        result = ExitInfoReader.readExitInfo(applicationContext);
      } catch (RuntimeException ex) {
        result = ExitInfoReader.statusMap("unavailable");
      } catch (LinkageError err) {
        result = ExitInfoReader.statusMap("unavailable");
      }
      ExitInfoReader.cachedExitInfo = result;
      new Handler(Looper.getMainLooper()).post(new ResultDispatcher(
          callback, result, 1));
    } else {
      Context applicationContext = context;
      MethodChannel.Result callback = this.callback;
      HashMap<String, Object> result;
      try {
        result = AnrTraceReader.readLatestExit(applicationContext);
      } catch (RuntimeException ex) {
        result = AnrTraceReader.statusResult("unavailable");
      } catch (LinkageError err) {
        result = AnrTraceReader.statusResult("unavailable");
      }
      try {
        // Each entry under /proc/self/fd is one open descriptor of this process; a null listing
        // leaves the key out.
        String[] descriptors = new File("/proc/self/fd").list();
        if (descriptors != null) result.put("currentOpenFds", descriptors.length);
      } catch (RuntimeException ignored) {}
      AnrTraceReader.cachedResult = result;
      new Handler(Looper.getMainLooper()).post(new ResultDispatcher(
          callback, result, 0));
    }
  }
}
