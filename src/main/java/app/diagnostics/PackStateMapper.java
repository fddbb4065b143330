/*
 * Maps a readiness result into the manager's current state map. The value is stored only while the
 * request's generation is current and the manager is not closed, but a stale result still returns
 * a fresh snapshot taken under the lock.
 */
package app.diagnostics;

import java.util.HashMap;
import java.util.function.Function;

public final class PackStateMapper implements Function<Boolean, HashMap<String, Object>> {
  public final LanguagePackManager target;
  public final int generation;

  public PackStateMapper(LanguagePackManager target, int generation) {
    this.target = target;
    this.generation = generation;
  }

  @Override
  public HashMap<String, Object> apply(Boolean ready) {
    LanguagePackManager target = this.target;
    HashMap<String, Object> result;
    synchronized (target) {
      if (generation == target.generation && !target.deleting) {
        target.ready = ready;
      }
      result = target.status();
    }
    return result;
  }
}
