/*
 * Checks that after a "listen" call on the network channel, connectivity changes are pushed to
 * Dart as events. The Dart handler decodes each message and keeps its element at index 1, the
 * event map. The test makes the default network active with Wi-Fi capabilities, then inactive,
 * running the main looper after each change. It expects exactly two events in that order.
 */
package com.zennetra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import io.flutter.plugin.common.StandardMethodCodec;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
  @Test
  public void networkChangesReachTheListener() {
    MainActivity activity = Launcher.start();
    List<Object> events = new ArrayList<>();
    activity.engine.messenger.setDartHandler("zennetra/network", (message, reply) ->
        events.add(StandardMethodCodec.INSTANCE.decodeEnvelope(message).get(1)));
    assertTrue(Launcher.send(activity, "zennetra/network", "listen", null).success);
    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    ShadowConnectivityManager shadow = shadowOf(connectivity);
    // Without this, the shadow connectivity manager does not invoke registered network callbacks,
    // and no events would arrive.
    shadow.setNetworkCallbacksEnabled(true);
    Network network = connectivity.getActiveNetwork();
    shadow.setDefaultNetworkActive(true);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    // The Wi-Fi transport set here is what makes the first event report kind "wifi".
    shadow.setNetworkCapabilities(network, capabilities);
    shadowOf(Looper.getMainLooper()).idle();
    // Making the default network inactive produces the second event, with available false and kind
    // "unknown".
    shadow.setDefaultNetworkActive(false);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, events.size());
    Map<?, ?> up = (Map<?, ?>) events.get(0);
    // The two events carry different route values, 1 for the network coming up and 2 for losing
    // it. The test checks both exactly.
    assertEquals(1L, up.get("route"));
    assertEquals(true, up.get("available"));
    assertEquals("wifi", up.get("kind"));
    Map<?, ?> lost = (Map<?, ?>) events.get(1);
    assertEquals(2L, lost.get("route"));
    assertEquals(false, lost.get("available"));
    assertEquals("unknown", lost.get("kind"));
  }
}
