/*
 * Finishes an asynchronous language pack download by writing its outcome into the
 * LanguagePackManager under that manager's lock and then persisting the state. The generation
 * captured at request time lets a superseded request change nothing.
 */
package app.diagnostics;

import java.util.function.BiConsumer;

public final class PackDownloadCallback implements BiConsumer<Boolean, Throwable> {
  public final LanguagePackManager target;
  public final int generation;
  public final boolean notifyChanged;

  public PackDownloadCallback(LanguagePackManager target, int generation, boolean notifyChanged) {
    this.target = target;
    this.generation = generation;
    this.notifyChanged = notifyChanged;
  }

  @Override
  public void accept(Boolean ready, Throwable error) {
    LanguagePackManager target = this.target;
    synchronized (target) {
      // Results of an outdated download request are ignored.
      if (generation != target.generation) return;
      target.downloading = false;
      target.elapsedMs = Math.max(0L, target.clock.getAsLong() - target.startedMs);
      // Success needs no error and an explicit TRUE. A null ready with no error counts as a
      // failure and gets the generic message.
      boolean succeeded = error == null && Boolean.TRUE.equals(ready);
      target.ready = succeeded;
      target.error = succeeded ? null
          : "语言包下载失败，请检查网络、存储空间或稍后重试";
      if (!succeeded && error != null) {
        // Walks to the innermost cause. Only a PackException there replaces the generic message
        // with its own.
        Throwable cause = error;
        while (cause.getCause() != null) cause = cause.getCause();
        if (cause instanceof PackException) target.error = cause.getMessage();
      }
      // A failed save overrides the message even after a successful download, while ready stays
      // true.
      try {
        target.settings.savePendingSettings(false, notifyChanged);
      } catch (RuntimeException ex) {
        target.error = "语言包状态保存失败，请检查存储空间后重试";
      }
    }
  }
}
