/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * upload backend: the encoder settings (a.g, a y2.d) and the read timeout in milliseconds (g).
 */
package n1;

public class c_2 {
  public final Encoding a;
  public final int g;

  public c_2(y2.d config, int readTimeout) {
    this.a = new Encoding();
    this.a.g = config;
    this.g = readTimeout;
  }

  public static final class Encoding {
    public Object g;
  }
}
