/*
 * Drives the app-update method channel of a launched MainActivity under Robolectric and checks
 * each answer. It covers signature checking of a release payload, the install state after a failed
 * install, the update directory, the install permission and its settings screen, and a download
 * service whose reply waits until the service runs. setUp resets the static install fields of
 * UpdateInstallReceiver before each launch, so state left by one test does not leak into the next.
 * Launcher.send delivers one call and its reply fields are read straight away.
 */
package com.zennetra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
  private static final String CHANNEL = "zennetra/app-update";
  private MainActivity activity;

  @Before
  public void setUp() {
    // Both fields are static and outlive a test's activity; resetting them first is what lets
    // installState start at idle.
    UpdateInstallReceiver.installStatus = "idle";
    UpdateInstallReceiver.pendingSessionId = -1;
    activity = Launcher.start();
  }

  @Test
  public void verifyReleaseAcceptsOnlyAValidSignatureOfThePayload() throws Exception {
    // A fresh 256-bit EC key pair is made on each run. The public key is passed as its standard
    // encoding in Base64 with no line breaks, which is the form verifyRelease reads under key.
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    generator.initialize(256);
    KeyPair pair = generator.generateKeyPair();
    byte[] payload = "{\"version\":\"1.2.4\"}".getBytes(StandardCharsets.UTF_8);
    Signature signer = Signature.getInstance("SHA256withECDSA");
    signer.initSign(pair.getPrivate());
    signer.update(payload);
    Map<String, Object> args = new HashMap<>();
    args.put("payload", payload);
    args.put("signature", signer.sign());
    args.put("key", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));

    // The signature was made over exactly these payload bytes, so verification answers true.
    assertEquals(true, Launcher.send(activity, CHANNEL, "verifyRelease", args).value);

    // The payload is swapped while the old signature is kept, so verification must now answer
    // false.
    args.put("payload", "{\"version\":\"9.9.9\"}".getBytes(StandardCharsets.UTF_8));
    assertEquals(false, Launcher.send(activity, CHANNEL, "verifyRelease", args).value);
  }

  @Test
  public void installOfAMissingApkFailsAndMarksTheStateFailed() {
    assertEquals("idle", Launcher.send(activity, CHANNEL, "installState", null).value);
    shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
    Map<String, Object> args = new HashMap<>();
    // A 64-character lower-case hex digest for an apk that is not there makes the install fail
    // with code install and moves installState to failed.
    args.put("digest", "ab".repeat(32));
    args.put("version", "1.2.4");

    Launcher.Reply reply = Launcher.send(activity, CHANNEL, "install", args);

    assertFalse(reply.toString(), reply.success);
    assertEquals("install", reply.code);
    assertEquals("failed", Launcher.send(activity, CHANNEL, "installState", null).value);
    // The same digest in upper case is refused with code update rather than install, so the case
    // of the digest decides which check turns the call away.
    args.put("digest", "AB".repeat(32));
    assertEquals("update", Launcher.send(activity, CHANNEL, "install", args).code);
  }

  @Test
  public void directoryPermissionAndSettingsAnswer() {
    Object dir = Launcher.send(activity, CHANNEL, "directory", null).value;
    assertTrue(String.valueOf(dir), String.valueOf(dir).endsWith("app-updates"));
    // The permission answer follows the package manager's ability to request installs. It is false
    // at first and turns true once the shadow allows it.
    assertEquals(false, Launcher.send(activity, CHANNEL, "permission", null).value);
    shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
    assertEquals(true, Launcher.send(activity, CHANNEL, "permission", null).value);

    Launcher.Reply reply = Launcher.send(activity, CHANNEL, "settings", null);

    assertTrue(reply.toString(), reply.success);
    // settings must start the unknown-app-sources screen aimed at this package through a package:
    // URI.
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
    assertEquals("package:" + activity.getPackageName(), started.getDataString());
  }

  @Test
  public void downloadServiceAnswersWhenItRunsAndStops() {
    // The reply comes only once the service runs, so the call goes to the messenger directly.
    List<Object>[] envelope = new List[1];
    // The call is sent straight to the messenger because no reply exists yet; the callback stores
    // the decoded envelope whenever the answer finally arrives.
    ByteBuffer call = StandardMethodCodec.INSTANCE.encodeMethodCall(
        new MethodCall("startDownloadService", "1.2.4"));
    activity.engine.messenger.handleMessageFromDart(CHANNEL, call,
        reply -> envelope[0] = StandardMethodCodec.INSTANCE.decodeEnvelope(reply));
    shadowOf(Looper.getMainLooper()).idle();
    // After the looper drains there is still no reply, only a started-service intent that carries
    // the requested version.
    assertNull(envelope[0]);
    Intent intent = shadowOf(activity).getNextStartedService();
    assertNotNull(intent);
    assertEquals("1.2.4", intent.getStringExtra("version"));
    // A second start while the first still waits is refused with code download.
    assertEquals("download",
        Launcher.send(activity, CHANNEL, "startDownloadService", "1.2.4").code);

    // Creating and starting the service from that intent is what releases the waiting reply, once
    // the main looper runs the posted work.
    Robolectric.buildService(AppUpdateDownloadService.class, intent).create().startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();

    assertNotNull(envelope[0]);
    // The first element of the decoded envelope is 0 once the service has run.
    assertEquals(0, envelope[0].get(0));
    // stopDownloadService succeeds and stops the same service class it started.
    assertTrue(Launcher.send(activity, CHANNEL, "stopDownloadService", null).success);
    assertEquals(AppUpdateDownloadService.class.getName(),
        shadowOf(activity).getNextStoppedService().getComponent().getClassName());
  }
}
