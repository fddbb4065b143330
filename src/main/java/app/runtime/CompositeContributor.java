/*
 * Forwards each dispatch to its contributors in list order; the constructor seeds the list with
 * one LocalContributor built from the same context and options.
 */
package app.runtime;

import android.content.Context;

import app.translation.DiscBridgeHolder;

import java.util.ArrayList;

public final class CompositeContributor implements Contributor {
    public final ArrayList contributors;
    public CompositeContributor(Context context, ContributorOptions options) {
        this.contributors = new ArrayList();
        LocalContributor local = new LocalContributor(context, options);
        this.contributors.add(local);
    }

    @Override
    public final void dispatch(DiscBridgeHolder holder) {
        ArrayList list = this.contributors;
        // Size is read once, so contributors added during a dispatch are not reached in that pass.
        int size = list.size();
        int i = 0;
        while(i < size) {
            Object item = list.get(i);
            i++;
            ((Contributor) item).dispatch(holder);
        }
    }
}
