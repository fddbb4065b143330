/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * client that logs SDK events and carries the request of a transport upload (h URL, g API key,
 * i body).
 */
package c2;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
  public Object h;
  public Object g;
  public Object i;
  /** Every event logged through Q or P, in order. */
  public final List<Object[]> events = new ArrayList<>();

  public void Q(app.runtime.lf error, app.runtime.bc event) {
    events.add(new Object[] {error, event});
    android.util.Log.w("MLKit", event + ": " + error);
  }

  public void P(Object entry, app.runtime.bc event) {
    events.add(new Object[] {entry, event});
  }
}
