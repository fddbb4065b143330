/*
 * Exercises the orientation, device and storage method channels of MainActivity under Robolectric.
 * Each test checks the reply together with the effect it leaves on the window attributes, the
 * audio manager, the activity manager or the intents that were started. Most tests launch their
 * own activity through Launcher. Events the activity pushes back to Dart are collected with
 * Launcher.listen and read in order. Tests that need pause, resume or destroy build the activity
 * through an ActivityController instead.
 */
package com.zennetra.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.display.DisplayManagerGlobal;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

@RunWith(RobolectricTestRunner.class)
public class DeviceChannelsTest {
  private static final String ORIENTATION = "zennetra/orientation";
  private static final String DEVICE = "zennetra/device";
  private static final String STORAGE = "zennetra/storage";

  /**
   * Sends a call that must succeed and hands back its value. The reply's text becomes the failure
   * message, so a refused call shows its code.
   */
  private static Object ok(MainActivity activity, String channel, String method, Object arguments) {
    Launcher.Reply reply = Launcher.send(activity, channel, method, arguments);
    assertTrue(reply.toString(), reply.success);
    return reply.value;
  }

  /**
   * The window's rotationAnimation is the value that the player lock changes and that finishExit
   * puts back.
   */
  private static int rotation(MainActivity activity) {
    return activity.getWindow().getAttributes().rotationAnimation;
  }

  @Test
  public void playerLocksLandscapeAndFinishExitRestoresTheRotationAnimation() {
    MainActivity activity = Launcher.start();
    // Taken before any lock so the end of the test can compare against it.
    int original = rotation(activity);
    // Owner 7 turns the player lock on. The reply describes the screen shape, which reports a
    // phone on Robolectric's default display, and the activity asks for sensor landscape.
    Map<?, ?> shape = (Map<?, ?>) ok(activity, ORIENTATION, "player", Map.of("owner", 7, "active", true));
    assertEquals(true, shape.get("phone"));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

    // Turning the same owner off returns to portrait, but the jump-cut rotation animation stays in
    // place until finishExit.
    ok(activity, ORIENTATION, "player", Map.of("owner", 7, "active", false));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    assertEquals(WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT, rotation(activity));

    // finishExit answers null, and only then is the animation captured at the start restored.
    assertNull(ok(activity, ORIENTATION, "finishExit", Map.of("owner", 7)));
    assertEquals(original, rotation(activity));
  }

  @Test
  public void missingArgumentsBadValuesAndUnknownNamesAreRefused() {
    MainActivity activity = Launcher.start();
    // Without active the call is refused with code orientation, and the requested orientation
    // stays portrait, so the bad call changes nothing.
    Launcher.Reply missing = Launcher.send(activity, ORIENTATION, "player", Map.of("owner", 7));
    assertEquals("orientation", missing.code);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    // volume takes a number; a string is refused with code device.
    assertEquals("device", Launcher.send(activity, DEVICE, "volume", "loud").code);
    // Unknown method names on each of the three channels reply as not implemented rather than as
    // an error.
    assertFalse(Launcher.send(activity, ORIENTATION, "rotate", null).implemented);
    assertFalse(Launcher.send(activity, DEVICE, "vibrate", null).implemented);
    assertFalse(Launcher.send(activity, STORAGE, "format", null).implemented);
  }

  @Test
  public void volumeBrightnessAndAwakeShowInLevelsAndTheWindow() {
    MainActivity activity = Launcher.start();
    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    // The expected stream volume is the fraction times the maximum, rounded. For example, with a
    // maximum of 15, 0.5 gives round(7.5) = 8.
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    ok(activity, DEVICE, "volume", 0.5);
    ok(activity, DEVICE, "brightness", 0.25);
    ok(activity, DEVICE, "awake", true);

    assertEquals(Math.round(0.5 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    Map<?, ?> levels = (Map<?, ?>) ok(activity, DEVICE, "levels", null);
    // levels reports volume as the step that was set divided by the maximum, so rounding shows
    // through: 8 of 15 would give about 0.533. Brightness is compared with a looser, float-sized
    // tolerance.
    assertEquals(Math.round(0.5 * max) / (double) max, (Double) levels.get("volume"), 1e-9);
    assertEquals(0.25, (Double) levels.get("brightness"), 1e-6);
    // awake true must leave FLAG_KEEP_SCREEN_ON set on the window.
    assertTrue((activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
  }

  @Test
  public void focusForwardsFocusChangesUntilReleaseRestoresTheWindow() {
    MainActivity activity = Launcher.start();
    // Listening starts before focus, so the audioFocus event sent on loss is the first one
    // recorded.
    List<MethodCall> sent = Launcher.listen(activity, DEVICE);
    ok(activity, DEVICE, "brightness", 0.8);
    ok(activity, DEVICE, "awake", true);
    assertEquals(true, ok(activity, DEVICE, "focus", null));
    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    // The shadow keeps the last focus request, so its listener can be called directly to simulate
    // a permanent loss of focus, which is forwarded as loss.
    shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    assertEquals("audioFocus", sent.get(0).method);
    assertEquals("loss", sent.get(0).arguments);

    // release undoes what the test set. statusReady clears, screen brightness returns to
    // BRIGHTNESS_OVERRIDE_NONE, and the keep-screen-on flag is cleared.
    ok(activity, DEVICE, "release", null);
    assertFalse(activity.statusReady);
    assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
        activity.getWindow().getAttributes().screenBrightness, 0f);
    assertEquals(0, activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Test
  public void playbackRatePicksADisplayModeThatPauseRestoresAndResumeReapplies() {
    // Robolectric's display runs mode 0, which no device reports; make mode 3 the one it runs.
    DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
    // Mode 3 at 60 Hz, 320 by 470, becomes both the display's current mode and its only supported
    // mode.
    info.modeId = 3;
    info.supportedModes = info.appsSupportedModes = new Display.Mode[] {
        ShadowDisplayManager.ModeBuilder.modeBuilder(3).setWidth(320).setHeight(470).setRefreshRate(60f).build()};
    // changeDisplay is called on the display manager's shadow through reflection to push the
    // edited info into the default display.
    ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
        ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, info));
    // The activity is built after the display change and kept as a controller so that pause and
    // resume can be driven.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    ok(activity, DEVICE, "focus", null);
    // Owner 1 asks for a 24 fps clip at speed 1. The only mode offered runs at 60 Hz, so 60 is the
    // requested rate and mode 3 becomes the window's preferred mode.
    Map<?, ?> status = (Map<?, ?>) ok(activity, DEVICE, "playbackRate",
        Map.of("owner", 1, "fps", 24, "speed", 1, "active", true));
    assertEquals("requested", status.get("status"));
    assertEquals(60.0, status.get("requestedHz"));
    assertEquals(3, activity.getWindow().getAttributes().preferredDisplayModeId);

    controller.pause();
    // Pausing sets the preferred mode to 0, meaning no preference. Resuming puts mode 3 back
    // without another playbackRate call.
    assertEquals(0, activity.getWindow().getAttributes().preferredDisplayModeId);
    controller.resume();
    assertEquals(3, activity.getWindow().getAttributes().preferredDisplayModeId);
  }

  @Test
  public void pictureInPictureNetworkAndDeviceFactsAreAnswered() {
    MainActivity activity = Launcher.start();
    List<MethodCall> sent = Launcher.listen(activity, DEVICE);
    // Entering picture-in-picture answers true. The mode-change callback is then called by hand
    // and must be forwarded as pipChanged with the new state.
    assertEquals(true, ok(activity, DEVICE, "enterPictureInPicture", 1.5));
    activity.onPictureInPictureModeChanged(true, new Configuration());
    assertEquals("pipChanged", sent.get(0).method);
    assertEquals(true, sent.get(0).arguments);

    // With Robolectric's default network, the playback network is reported as mobile.
    assertEquals("mobile", ok(activity, DEVICE, "playbackNetwork", null));
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // The memory figures are set on the shadow, and memory must answer availMem, 1024, as
    // available.
    memory.totalMem = 4096;
    memory.availMem = 1024;
    ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    shadowOf(manager).setMemoryInfo(memory);
    assertEquals(1024L, ((Map<?, ?>) ok(activity, DEVICE, "memory", null)).get("available"));
    // resourceDiagnostics is checked only for its elapsedMs key. displayRates reports the 60 Hz
    // default mode, and identity reports SDK 35.
    assertTrue(((Map<?, ?>) ok(activity, DEVICE, "resourceDiagnostics", null)).containsKey("elapsedMs"));
    assertEquals(60.0, ((Map<?, ?>) ok(activity, DEVICE, "displayRates", null)).get("modeHz"));
    assertEquals(35, ((Map<?, ?>) ok(activity, DEVICE, "identity", null)).get("sdk"));
  }

  @Test
  public void exitRecordsAndTracesAreRead() {
    MainActivity activity = Launcher.start();
    ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    // An exit record with reason ANR, added for this package, makes previousExit report that
    // reason.
    shadowOf(manager).addApplicationExitInfo(activity.getPackageName(), 42,
        ApplicationExitInfo.REASON_ANR, 0);
    Map<?, ?> exit = (Map<?, ?>) ok(activity, DEVICE, "previousExit", null);
    assertEquals(ApplicationExitInfo.REASON_ANR, exit.get("reason"));
    // With no trace on record, the native crash trace status is none. The ANR trace is unavailable
    // but still reports the current open descriptor count.
    assertEquals("none", ((Map<?, ?>) ok(activity, DEVICE, "nativeCrashTrace", null)).get("status"));
    Map<?, ?> anr = (Map<?, ?>) ok(activity, DEVICE, "anrTrace", null);
    assertEquals("unavailable", anr.get("status"));
    assertTrue(anr.containsKey("currentOpenFds"));
  }

  @Test
  public void storageSpaceSettingsAndPermissionStatus() {
    MainActivity activity = Launcher.start();
    // The files directory gets 100 blocks, 20 free and 10 available, so availableBytes must be 10
    // times the shadow's block size.
    ShadowStatFs.registerStats(activity.getFilesDir(), 100, 20, 10);
    Map<?, ?> space = (Map<?, ?>) ok(activity, STORAGE, "space", null);
    assertEquals(10L * ShadowStatFs.BLOCK_SIZE, space.get("availableBytes"));

    // openAppSettings answers true and starts the application details settings screen.
    assertEquals(true, ok(activity, STORAGE, "openAppSettings", null));
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        shadowOf(activity).getNextStartedActivity().getAction());
    // A fresh test run grants no media permission.
    assertEquals(false, ((Map<?, ?>) ok(activity, STORAGE, "permissionStatus", null)).get("mediaGranted"));
  }

  @Test
  public void requestPermissionsIsAnsweredByThePermissionResult() {
    MainActivity activity = Launcher.start();
    // The reply waits for the permission result, so the call goes straight to the messenger and
    // the raw reply is caught in answer.
    ByteBuffer[] answer = new ByteBuffer[1];
    activity.engine.messenger.handleMessageFromDart(STORAGE,
        StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("requestPermissions", null)),
        reply -> answer[0] = reply);
    // Video reading and notifications are asked for together in one request.
    String[] wanted = {Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS};
    assertArrayEquals(wanted, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    // No reply exists until the result arrives.
    assertNull(answer[0]);

    // Only the media permission is granted before the result is delivered under request code
    // 0x0FFB, with grant results 0 and -1, that is granted and denied.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
    activity.onRequestPermissionsResult(0x0FFB, wanted, new int[] {0, -1});
    List<Object> envelope = StandardMethodCodec.INSTANCE.decodeEnvelope(answer[0]);
    // Index 1 of the decoded envelope holds the status map, which reports media granted and
    // notifications not granted.
    assertEquals(true, ((Map<?, ?>) envelope.get(1)).get("mediaGranted"));
    assertEquals(false, ((Map<?, ?>) envelope.get(1)).get("notificationsGranted"));
  }

  @Test
  public void noisyAudioAndRemovedOutputsSendStatusUntilDestroy() {
    // A controller is kept so the activity can be destroyed at the end.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    List<MethodCall> sent = Launcher.listen(activity, DEVICE);
    ok(activity, DEVICE, "focus", null);
    // After focus is taken, the noisy broadcast is sent and the looper is drained so the receiver
    // runs.
    activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    shadowOf(Looper.getMainLooper()).idle();
    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    AudioDeviceInfo headphones = AudioDeviceInfoBuilder.newBuilder()
        .setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build();
    // The builder leaves the port's role unset; headphones are an output (AudioPort.ROLE_SINK).
    ReflectionHelpers.setField(ReflectionHelpers.getField(headphones, "mPort"), "mRole", 2);
    // Adding and then removing the headphones, with callbacks notified, reports a removed audio
    // output.
    shadowOf(audio).addOutputDevice(headphones, true);
    shadowOf(audio).removeOutputDevice(headphones, true);
    shadowOf(Looper.getMainLooper()).idle();
    // The noisy broadcast produces the first status message and the removed output produces the
    // second, in that order.
    assertEquals("耳机已断开", sent.get(0).arguments);
    assertEquals("音频输出设备已断开", sent.get(1).arguments);

    // After destroy, no registered receiver is the activity's noisyReceiver.
    controller.destroy();
    ShadowApplication application = shadowOf(activity.getApplication());
    assertTrue(application.getRegisteredReceivers().stream()
        .noneMatch(wrapper -> wrapper.broadcastReceiver == activity.noisyReceiver));
  }
}
