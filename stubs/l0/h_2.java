/*
 * Stand-in for the emoji runtime (not served by any registry here): the
 * emoji watcher of a text view: f the view, g its load callback, h whether it is enabled.
 */
package l0;

import android.widget.TextView;

public final class h_2 {
  public final TextView f;
  public Object g;
  public boolean h = true;

  public h_2(TextView view) { this.f = view; }

  /** Re-sets the view's text once emoji support is loaded (state 1), so it is processed again. */
  public static void a(TextView view, int loadState) {
    if (loadState == 1 && view != null) view.setText(view.getText());
  }
}
