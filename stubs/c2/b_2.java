/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * client that logs SDK events and carries the request of a transport upload (h URL, g API key,
 * i body); as a translator's event logger, i holds its language-pair options and j the status
 * upload state all loggers share.
 */
package c2;

public class b_2 {
  public Object h;
  public Object g;
  public Object i;
  public final Object j = app.telemetry.TranslateState.SHARED;

  public b_2() {}

  public b_2(String tag, boolean enabled, app.runtime.hg options, int kind) { this.i = options; }

  public void Q(app.runtime.lf error, app.runtime.bc event) {
    android.util.Log.w("MLKit", event + ": " + error);
  }

  public void P(Object entry, app.runtime.bc event) {
    android.util.Log.i("MLKit", event + ": " + entry);
  }
}
