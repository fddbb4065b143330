/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): a
 * parsed JSON object; f holds its members in order.
 */
package app.runtime;

import java.util.LinkedHashMap;

public class g0 extends p2.d0_2 {
  public final LinkedHashMap<String, p2.d0_2> f = new LinkedHashMap<>();

  public g0() { super(null); }

  public p2.d0_2 b(String key) { return f.get(key); }
}
