/*
 * Stand-in for an outside library that no registry here serves (androidx appcompat): a text view whose emoji support a2.b_2 switches.
 */
package h;

import android.content.Context;
import android.widget.TextView;

public class m_2 extends TextView {
    public m_2(Context context) {
        super(context);
    }
}
