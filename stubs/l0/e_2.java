/*
 * Stand-in for the emoji runtime (not served by any registry here): a
 * key listener that forwards every call to the listener it wraps.
 */
package l0;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class e_2 implements KeyListener {
  private final KeyListener inner;

  public e_2(KeyListener inner) { this.inner = inner; }

  @Override public int getInputType() { return inner.getInputType(); }

  @Override public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
    return inner.onKeyDown(view, text, keyCode, event);
  }

  @Override public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
    return inner.onKeyUp(view, text, keyCode, event);
  }

  @Override public boolean onKeyOther(View view, Editable text, KeyEvent event) {
    return inner.onKeyOther(view, text, event);
  }

  @Override public void clearMetaKeyState(View view, Editable content, int states) {
    inner.clearMetaKeyState(view, content, states);
  }
}
