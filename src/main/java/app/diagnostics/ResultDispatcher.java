/*
 * Delivers a prepared result map to a ReplyHandler when run; CrashInfoReader posts it on the main
 * looper. Both modes behave the same, and a RuntimeException from the handler is swallowed so it
 * cannot escape into the looper.
 */
package app.diagnostics;

import java.util.HashMap;


public final class ResultDispatcher implements Runnable {
  public final int mode; public final c4.m_2 callback;
  public final HashMap<String, Object> map;

  public ResultDispatcher(c4.m_2 callback, HashMap<String, Object> map, int mode) {
    this.mode = mode; this.callback = callback; this.map = map;
  }

  @Override public void run() {
    if (mode != 0) { c4.m_2 callback = this.callback; HashMap<String, Object> map = this.map;
      try { callback.success(map); } catch (RuntimeException ignored) {} }
    else { c4.m_2 callback = this.callback; HashMap<String, Object> map = this.map;
      try { callback.success(map); } catch (RuntimeException ignored) {} }
  }
}
