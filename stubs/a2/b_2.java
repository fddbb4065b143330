/*
 * Stand-in for an outside library that no registry here serves: built with a text view, h is the
 * view's emoji helper.
 */
package a2;

public final class b_2 {
    public final Object h;

    public b_2(android.widget.TextView view) {
        this.h = new l0.h_2(view);
    }
}
