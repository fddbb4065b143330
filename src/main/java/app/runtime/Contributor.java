/*
 * Receives one dispatch call per holder; CompositeContributor passes the same holder to each of
 * its members.
 */
package app.runtime;

import app.translation.DiscBridgeHolder;

public interface Contributor {
    void dispatch(DiscBridgeHolder holder);
}
