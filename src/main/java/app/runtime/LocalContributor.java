/*
 * The on-device contributor: writes each dispatched log event's timing to the device log under
 * the options' name.
 */
package app.runtime;

import android.content.Context;
import android.util.Log;

import app.translation.DiscBridgeHolder;

public final class LocalContributor implements Contributor {
    public final Context context;
    public final ContributorOptions options;

    public LocalContributor(Context context, ContributorOptions options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public void dispatch(DiscBridgeHolder holder) {
        // Holders without a log event or metrics carry nothing to log.
        if (holder.event == null || holder.event.metrics == null) {
            return;
        }
        Log.d(options.name, "event took " + holder.event.metrics.stats.duration);
    }
}
