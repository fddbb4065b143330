/*
 * Stand-in for the emoji runtime (not served by any registry here): the
 * emoji helper of a text view.
 */
package l0;

import android.widget.TextView;

public final class g_2 {
  public final TextView a;

  public g_2(TextView view) { this.a = view; }
}
