/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the translator
 * instances, one per language pair, shared by the translators made for it.
 */
package f3;

import com.google.mlkit.nl.translate.internal.TranslateJni;

import java.util.HashMap;
import java.util.Map;

public final class f_2 {
  private final Map<String, TranslateJni> instances = new HashMap<>();

  public synchronized Object c(Object options) {
    k3.d pair = (k3.d) options;
    return instances.computeIfAbsent(pair.a + ">" + pair.b, key -> new TranslateJni(pair.a, pair.b));
  }
}
