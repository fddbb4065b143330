/*
 * What log tasks send through: preferences, the contributors that events go to, and the
 * installation-id name they share.
 */
package app.runtime;

import android.content.Context;

import app.platform.Preferences;

public final class DownloadService {
    public final Context context;
    public final Preferences preferences;
    public final CompositeContributor contributor;
    public final String installationIdName;

    public DownloadService(Context context, Preferences preferences, CompositeContributor contributor, String installationIdName) {
        this.context = context;
        this.preferences = preferences;
        this.contributor = contributor;
        this.installationIdName = installationIdName;
    }
}
