/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * JSON encoder settings handed to y2.e_2.
 */
package y2;

import java.util.HashMap;
import java.util.Map;

public class d {
  public final Map<Class<?>, Object> f = new HashMap<>();
  public final Map<Class<?>, Object> g = new HashMap<>();
  public Object h;
  public boolean i;
}
