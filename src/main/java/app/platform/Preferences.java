/*
 * The app's shared preferences, opened from the given context.
 */
package app.platform;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {
    public final SharedPreferences prefs;

    public Preferences(Context context) {
        this.prefs = context.getSharedPreferences("app.platform.Preferences", Context.MODE_PRIVATE);
    }
}
