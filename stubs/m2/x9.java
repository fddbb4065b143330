/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): its
 * debug log.
 */
package m2;

public final class x9 {
  public static void a(String tag, String format, Object arg) {
    android.util.Log.d("TransportRuntime." + tag, String.format(format, arg));
  }
}
