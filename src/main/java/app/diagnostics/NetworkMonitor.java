/*
 * Watches the default network and streams its state to one Dart listener. startObserving registers
 * a NetworkChangeCallback that fills currentNetwork, capabilities and blocked. reportState encodes
 * route, available and kind and sends them only while the listener is still current.
 * startObserving always calls stopObserving first, which clears this state and unregisters, so at
 * most one callback is live.
 */
package app.diagnostics;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.IncomingStreamRequestHandler;
import io.flutter.plugin.common.EventChannel.IncomingStreamRequestHandler.EventSinkImplementation;

import com.zennetra.player.MainActivity;

import java.util.HashMap;

/** Reports default-network route, availability and kind to a Dart listener. */
public final class NetworkMonitor {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final EventChannel client;
    public NetworkChangeCallback callback;
    public Network currentNetwork;
    public NetworkCapabilities capabilities;
    public long routeVersion;
    public boolean blocked;
    public EventSinkImplementation pendingListener;
    public final ConnectivityManager connectivityManager;

    public NetworkMonitor(MainActivity activity, FlutterPluginBinding binding) {
        connectivityManager = (ConnectivityManager) activity.getSystemService("connectivity");
        client = new EventChannel(binding.engine.messenger, "zennetra/network");
        client.setStreamHandler(this);
    }

    public void reportState() {
        if (pendingListener == null) return;
        HashMap<String, Object> event = new HashMap<>();
        event.put("route", routeVersion);
        // available needs a current network, known capabilities and no block. route rises by one
        // on each network change or loss and is not reset by stopObserving.
        event.put("available", currentNetwork != null && capabilities != null && !blocked);
        NetworkCapabilities current = capabilities;
        // Transport is checked before metering. Cellular reports mobile even when unmetered, Wi-Fi
        // reports wifi, and anything else is other when unmetered or metered otherwise.
        event.put("kind", current == null
                ? "unknown"
                : current.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        ? "mobile"
                        : current.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                ? "wifi"
                                : current.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                                        ? "other"
                                        : "metered");
        EventSinkImplementation listener = pendingListener;
        IncomingStreamRequestHandler stream = listener.requestHandler;
        // Only deliver while this listener is still the active one.
        if (!listener.hasEnded.get() && stream.activeSink.get() == listener) {
            EventChannel channel = stream.channel;
            channel.messenger.send(channel.name, channel.codec.encodeSuccessEnvelope(event));
        }
    }

    public void startObserving(EventSinkImplementation listener) {
        ConnectivityManager connectivity = connectivityManager;
        stopObserving();
        pendingListener = listener;
        NetworkChangeCallback created = new NetworkChangeCallback(this);
        callback = created;
        try {
            // Callbacks arrive through mainHandler, so the monitor's fields are written on the
            // main thread.
            connectivity.registerDefaultNetworkCallback(created, mainHandler);
            Network active = connectivity.getActiveNetwork();
            // With no active network, the unavailable state is reported at once instead of waiting
            // for a callback.
            if (active == null) reportState();
        } catch (RuntimeException exception) {
            // On registration failure the callback is dropped, and the listener gets a
            // network_observation error instead of events.
            stopObserving();
            IncomingStreamRequestHandler stream = listener.requestHandler;
            if (!listener.hasEnded.get() && stream.activeSink.get() == listener) {
                EventChannel channel = stream.channel;
                channel.messenger.send(channel.name,
                        channel.codec.encodeErrorEnvelope("network_observation", "暂时无法监听网络切换", null));
            }
        }
    }

    public void stopObserving() {
        NetworkChangeCallback previous = callback;
        // Fields are cleared before unregistering, so a callback still in flight finds it is no
        // longer current and does nothing.
        callback = null;
        pendingListener = null;
        currentNetwork = null;
        capabilities = null;
        if (previous == null) return;
        try {
            connectivityManager.unregisterNetworkCallback(previous);
        } catch (RuntimeException ignored) {
        }
    }

}
