/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * server's answer to an upload: a is its nextRequestWaitMillis.
 */
package o1;

import java.io.BufferedReader;
import java.io.IOException;

public final class n_2 {
  public final long a;

  public n_2(long nextRequestWaitMillis) { this.a = nextRequestWaitMillis; }

  public static n_2 a(BufferedReader reader) throws IOException {
    StringBuilder text = new StringBuilder();
    for (String line; (line = reader.readLine()) != null; ) text.append(line);
    try {
      return new n_2(new org.json.JSONObject(text.toString()).optLong("nextRequestWaitMillis"));
    } catch (org.json.JSONException e) {
      throw new IOException(e);
    }
  }
}
