/*
 * Exercises the player-status channel's sample, rate and reset methods, and the paused status sent
 * on the device channel. call() sends a method with no arguments, requires success and casts the
 * reply value to a map. The sampling tests set Robolectric's received-byte total and a sticky
 * battery broadcast to known values. rate needs an earlier sample, and reset discards it. The last
 * two tests check that pausing the activity sends an "interruption" only after "focus" has been
 * called on the device channel.
 */
package com.zennetra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class PlayerStatusTest {
  private static final String CHANNEL = "zennetra/player-status";

  private static Map<?, ?> call(MainActivity activity, String method) {
    Launcher.Reply reply = Launcher.send(activity, CHANNEL, method, null);
    assertTrue(reply.toString(), reply.success);
    return (Map<?, ?>) reply.value;
  }

  @Test
  public void sampleReportsNetworkAndBattery() {
    MainActivity activity = Launcher.start();
    // Level 45 out of scale 50 gives 90 percent. Status 2 is
    // BatteryManager.BATTERY_STATUS_CHARGING, hence charging true.
    activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2));
    ShadowTrafficStats.setTotalRxBytes(1000);
    Map<?, ?> sample = call(activity, "sample");
    assertEquals("cellular", sample.get("network"));
    assertEquals(90, sample.get("batteryPercent"));
    assertEquals(true, sample.get("charging"));
    assertTrue(sample.containsKey("rxBytesPerSecond"));
    // A first sample has no earlier one to compare with, so the rate key is present but null.
    assertNull(sample.get("rxBytesPerSecond"));
  }

  @Test
  public void rateComesFromTwoSamples() throws InterruptedException {
    MainActivity activity = Launcher.start();
    ShadowTrafficStats.setTotalRxBytes(1000);
    // Taken before the first sample so that elapsed covers both calls. It is in milliseconds to
    // match the bound below.
    long before = System.nanoTime() / 1_000_000L;
    call(activity, "sample");
    Thread.sleep(100);
    ShadowTrafficStats.setTotalRxBytes(51000);
    // The rate is 50000 bytes over the time between the two samples. For example, if elapsed comes
    // to 125 ms, the rate must lie between 400000 and 500000 bytes per second.
    double rate = ((Number) call(activity, "rate").get("rxBytesPerSecond")).doubleValue();
    long elapsed = System.nanoTime() / 1_000_000L - before;
    // 50000 bytes over at least 100 ms and at most the time measured around both calls.
    assertTrue(String.valueOf(rate), rate <= 500_000 && rate >= 50_000_000.0 / elapsed);
  }

  @Test
  public void resetClearsTheSamples() throws InterruptedException {
    MainActivity activity = Launcher.start();
    ShadowTrafficStats.setTotalRxBytes(1000);
    call(activity, "sample");
    Thread.sleep(20);
    // reset answers a null value, so call() returns null.
    assertNull(call(activity, "reset"));
    ShadowTrafficStats.setTotalRxBytes(51000);
    // After the reset, the 51000-byte reading has no earlier sample, so no rate can be given.
    assertNull(call(activity, "rate").get("rxBytesPerSecond"));
  }

  @Test
  public void pauseSendsPausedStatusOnDeviceChannel() {
    MainActivity activity = Launcher.start();
    // The "focus" call is what allows the pause to be reported. Without it the last test expects
    // no calls.
    assertTrue(Launcher.send(activity, "zennetra/device", "focus", null).success);
    List<MethodCall> calls = Launcher.listen(activity, "zennetra/device");
    new Instrumentation().callActivityOnPause(activity);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, calls.size());
    assertEquals("interruption", calls.get(0).method);
    // The argument is the status text 已暂停, "paused".
    assertEquals("已暂停", calls.get(0).arguments);
  }

  @Test
  public void noStatusBeforeStatusReady() {
    MainActivity activity = Launcher.start();
    List<MethodCall> calls = Launcher.listen(activity, "zennetra/device");
    // Focus is never sent here, so pausing must leave the device channel silent.
    new Instrumentation().callActivityOnPause(activity);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(calls.isEmpty());
  }
}
