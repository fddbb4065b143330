/*
 * Receives a loaded Typeface; DispatchTask's default kind delivers one to it.
 */
package app.fonts;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void onTypeface(Typeface typeface);
}
