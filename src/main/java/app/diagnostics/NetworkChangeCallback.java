/*
 * Copies default-network callbacks into a NetworkMonitor's fields and asks it to report. Each
 * handler first checks that the owner still holds this instance, so a callback from an earlier
 * registration changes nothing. All handlers except onAvailable also ignore networks other than
 * the current one.
 */
package app.diagnostics;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/** Default-network callback that feeds its owner's state while it is still the registered one. */
public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
        public final NetworkMonitor owner;

        public NetworkChangeCallback(NetworkMonitor owner) { this.owner = owner; }

        @Override
        public void onAvailable(Network network) {
            if (owner.callback != this) return;
            // A different network bumps routeVersion. Reporting waits for onCapabilitiesChanged,
            // since available stays false while capabilities is null.
            if (!network.equals(owner.currentNetwork)) {
                owner.currentNetwork = network;
                owner.routeVersion++;
            }
            owner.capabilities = null;
            owner.blocked = false;
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            if (owner.callback != this) return;
            if (!network.equals(owner.currentNetwork)) return;
            owner.capabilities = capabilities;
            owner.reportState();
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            if (owner.callback != this) return;
            if (!network.equals(owner.currentNetwork)) return;
            owner.blocked = blocked;
            owner.reportState();
        }

        @Override
        public void onLost(Network network) {
            if (owner.callback != this) return;
            if (!network.equals(owner.currentNetwork)) return;
            owner.currentNetwork = null;
            owner.capabilities = null;
            owner.routeVersion++;
            owner.reportState();
        }

}
