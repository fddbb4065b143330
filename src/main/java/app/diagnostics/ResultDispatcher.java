/*
 * Delivers a prepared result map to a ReplyHandler when run; CrashInfoReader posts it on the main
 * looper. Both modes behave the same, and a RuntimeException from the handler is swallowed so it
 * cannot escape into the looper.
 */
package app.diagnostics;

import java.util.HashMap;
import io.flutter.plugin.common.MethodChannel;


public final class ResultDispatcher implements Runnable {
  public final int mode; public final MethodChannel.Result callback;
  public final HashMap<String, Object> map;

  public ResultDispatcher(MethodChannel.Result callback, HashMap<String, Object> map, int mode) {
    this.mode = mode; this.callback = callback; this.map = map;
  }

  @Override public void run() {
    if (mode != 0) { MethodChannel.Result callback = this.callback; HashMap<String, Object> map = this.map;
      try { callback.success(map); } catch (RuntimeException ignored) {} }
    else { MethodChannel.Result callback = this.callback; HashMap<String, Object> map = this.map;
      try { callback.success(map); } catch (RuntimeException ignored) {} }
  }
}
