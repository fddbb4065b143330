/*
 * Stand-in for the ML Kit runtime (not served by any registry here): one
 * download of a model archive: its id, location and expected hash.
 */
package f3;

import android.net.Uri;

public final class j_2 {
  public final String a;
  public final Uri b;
  public final String c;

  public j_2(String id, Uri uri, String hash) { this.a = id; this.b = uri; this.c = hash; }
}
