/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * outcome of an upload: status code, redirect URL and the wait before the next request.
 */
package n1;

import java.net.URL;

public final class b_2 {
  public final int a;
  public final URL b;
  public final long c;

  public b_2(int code, URL redirect, long nextRequestMillis) {
    this.a = code;
    this.b = redirect;
    this.c = nextRequestMillis;
  }
}
