/*
 * Where language packs come from: the "packBaseUrl" entry of the offline translation preferences
 * names the folder that holds the pack archives.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppSettings {
    public final SharedPreferences values;

    public AppSettings(Context context) {
        this.values = context.getSharedPreferences("zennetra.offline_translation", Context.MODE_PRIVATE);
    }

    /** The archive's URL, or null while no base URL is set. */
    public String packUrl(String archive) {
        String base = values.getString("packBaseUrl", null);
        if (base == null || base.isEmpty()) {
            return null;
        }
        return base.endsWith("/") ? base + archive : base + "/" + archive;
    }
}
