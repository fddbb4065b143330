/*
 * Tests the offline translation channel across a language pack's life: status, download, waiting
 * for Wi-Fi, failure, delete and translate. Each test starts a local HTTP server on a free port
 * that serves PACK at /packs/zh.zip. The pack base URL is written into the channel's shared
 * preferences, so a base of "/packs" downloads successfully and "/missing" gets a 404. Downloads
 * run asynchronously: startDownload returns the first state and finish() polls "status" until the
 * pack is ready or the phase is "error". The pack is stored at language_packs/zh.zip under the
 * cache directory, and some tests write that file directly to act as an installed pack.
 */
package com.zennetra.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class OfflineTranslationTest {
  private static final String CHANNEL = "zennetra/offline_translation";
  private static final byte[] PACK = "en-zh pack".getBytes(StandardCharsets.UTF_8);

  private HttpServer server;
  private MainActivity activity;
  private File pack;

  @Before
  public void setUp() throws Exception {
    // The pack manager is process-wide: each test starts from a new one, on its own application.
    app.diagnostics.OfflineTranslator.instance = null;
    // Port 0 lets the system choose a free port. setPackBaseUrl reads it back from
    // server.getAddress().
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/packs/zh.zip", exchange -> {
      // The Content-Length is exactly PACK's length, so the downloaded file can be compared byte
      // for byte.
      exchange.sendResponseHeaders(200, PACK.length);
      try (OutputStream body = exchange.getResponseBody()) {
        body.write(PACK);
      }
    });
    server.start();
    // The activity starts after the instance is cleared, so it gets a new pack manager and not one
    // left over from an earlier test.
    activity = Launcher.start();
    pack = new File(activity.getCacheDir(), "language_packs/zh.zip");
  }

  @After
  public void tearDown() {
    // server can still be null if setUp failed before HttpServer.create returned.
    if (server != null) server.stop(0);
  }

  private void setPackBaseUrl(String path) {
    // commit() writes synchronously, so the URL is stored before any download call reads it.
    activity.getSharedPreferences("zennetra.offline_translation", Context.MODE_PRIVATE).edit()
        .putString("packBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + path).commit();
  }

  /** Starts a download and asks for the status until it has finished. */
  private Map<?, ?> download() throws InterruptedException {
    return finish(startDownload(false));
  }

  private Map<?, ?> startDownload(boolean wifiOnly) {
    Map<String, Object> args = new HashMap<>();
    args.put("userInitiated", true);
    args.put("wifiOnly", wifiOnly);
    Launcher.Reply r = Launcher.send(activity, CHANNEL, "download", args);
    assertTrue(r.toString(), r.success);
    return (Map<?, ?>) r.value;
  }

  private Map<?, ?> finish(Map<?, ?> state) throws InterruptedException {
    // Polls at most 100 times, 50 ms apart, about 5 s in all. If neither ready nor error is
    // reached, the last state is still returned, and the caller's assertion prints it.
    for (int i = 0; i < 100 && !Boolean.TRUE.equals(state.get("ready")) && !"error".equals(state.get("phase")); i++) {
      Thread.sleep(50);
      state = (Map<?, ?>) Launcher.send(activity, CHANNEL, "status", null).value;
    }
    return state;
  }

  @Test
  public void statusReportsAMissingPack() {
    Launcher.Reply r = Launcher.send(activity, CHANNEL, "status", Collections.emptyMap());
    assertTrue(r.toString(), r.success);
    Map<?, ?> state = (Map<?, ?>) r.value;
    assertEquals(false, state.get("ready"));
    assertEquals("idle", state.get("phase"));
    // Only the presence of "network" is checked, since its value depends on the emulated
    // connectivity.
    assertTrue(state.containsKey("network"));
  }

  @Test
  public void downloadFetchesThePackIntoTheCache() throws Exception {
    setPackBaseUrl("/packs");
    Map<?, ?> state = download();
    assertEquals(state.toString(), true, state.get("ready"));
    assertEquals("ready", state.get("phase"));
    assertArrayEquals(PACK, Files.readAllBytes(pack.toPath()));
  }

  /** Sets the active network to validated Wi-Fi or mobile data. */
  private void useNetwork(ConnectivityManager manager, int transport) {
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addTransportType(transport);
    // Every network set here is marked validated as well as carrying the given transport. The two
    // calls differ only in Wi-Fi versus cellular.
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
  }

  @Test
  public void wifiOnlyDownloadWaitsForWifi() throws Exception {
    setPackBaseUrl("/packs");
    ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
    useNetwork(manager, NetworkCapabilities.TRANSPORT_CELLULAR);
    Map<?, ?> state = startDownload(true);
    assertEquals(state.toString(), "waiting_wifi", state.get("phase"));
    // Waits up to 100 × 20 ms for a network callback to be registered, which shows the download is
    // waiting.
    for (int i = 0; i < 100 && shadowOf(manager).getNetworkCallbacks().isEmpty(); i++) {
      Thread.sleep(20);
    }
    // Nothing is written while only cellular is available.
    assertFalse(pack.exists());
    useNetwork(manager, NetworkCapabilities.TRANSPORT_WIFI);
    // Each registered callback is invoked by hand with the network that now reports Wi-Fi, so the
    // waiting download can continue.
    for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
      callback.onAvailable(manager.getActiveNetwork());
    }
    state = finish(state);
    assertEquals(state.toString(), true, state.get("ready"));
    assertArrayEquals(PACK, Files.readAllBytes(pack.toPath()));
  }

  @Test
  public void failedDownloadIsReported() throws Exception {
    setPackBaseUrl("/missing");
    Map<?, ?> state = download();
    assertEquals(false, state.get("ready"));
    assertEquals("error", state.get("phase"));
    // The error text carries the server's 404 status for the missing path.
    assertTrue(state.toString(), ((String) state.get("error")).contains("404"));
    assertFalse(pack.exists());
  }

  @Test
  public void deleteRemovesThePack() throws Exception {
    // The language_packs directory may not exist yet, so it is created before the pack is written
    // directly.
    pack.getParentFile().mkdirs();
    Files.write(pack.toPath(), PACK);
    Launcher.Reply r = Launcher.send(activity, CHANNEL, "delete", Collections.emptyMap());
    assertTrue(r.toString(), r.success);
    assertEquals(false, ((Map<?, ?>) r.value).get("ready"));
    assertEquals("idle", ((Map<?, ?>) r.value).get("phase"));
    assertFalse(pack.exists());
  }

  @Test
  public void translateWithoutAPackAsksForIt() {
    Launcher.Reply r = Launcher.send(activity, CHANNEL, "translate", Collections.singletonMap("text", "Hello"));
    assertFalse(r.toString(), r.success);
    assertEquals("missing_model", r.code);
  }

  @Test
  public void translateIdentifiesTheLanguageFirst() throws Exception {
    pack.getParentFile().mkdirs();
    Files.write(pack.toPath(), PACK);
    // The counter is read before the call and compared as a difference. Earlier inferences in the
    // same process therefore do not affect the result.
    long inferences = app.runtime.MetricsLogger.get("translate-inference").count;
    Launcher.Reply r = Launcher.send(activity, CHANNEL, "translate", Collections.singletonMap("text", "Hello world"));
    assertTrue(r.toString(), r.success);
    assertEquals("你好世界", r.value);
    assertEquals(inferences + 1, app.runtime.MetricsLogger.get("translate-inference").count);
    // Cyrillic input is refused with "not_english", while the English text above was translated.
    r = Launcher.send(activity, CHANNEL, "translate", Collections.singletonMap("text", "Привет мир"));
    assertFalse(r.toString(), r.success);
    assertEquals("not_english", r.code);
  }
}
