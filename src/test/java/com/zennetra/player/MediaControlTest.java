/*
 * Publishes playback state over the media-control channel, then checks the notification posted
 * with id 5710 and what its buttons send back. state() builds the arguments (owner 7, position
 * 1000 of 60000 ms, speed 1.0), requires a successful reply and returns the notification the
 * shadow manager holds for that id. Each test therefore calls state() before it reads any actions.
 * Pressing the first action should produce one "command" call on the same channel, which
 * Launcher.listen collects.
 */
package com.zennetra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class MediaControlTest {
  private static final String CHANNEL = "zennetra/media-control";

  private static Notification state(MainActivity activity, String mode) {
    Map<String, Object> arguments = new HashMap<>();
    arguments.put("owner", 7);
    arguments.put("title", "Clip");
    arguments.put("mode", mode);
    arguments.put("position", 1000);
    arguments.put("duration", 60000);
    arguments.put("speed", 1.0);
    arguments.put("interactive", true);
    assertTrue(Launcher.send(activity, CHANNEL, "state", arguments).success);
    // The lookup goes by id 5710, so a later state call is read from the same slot. This is how
    // the paused notification is checked after the playing one.
    return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(5710);
  }

  @Test
  public void stateChangeSwapsPauseForPlay() {
    MainActivity activity = Launcher.start();
    Notification playing = state(activity, "playing");
    // With mode "playing", the first action is the pause label 暂停 and the second is the stop label
    // 停止. With "paused", the first becomes the play label 播放.
    assertEquals("暂停", playing.actions[0].title.toString());
    assertEquals("停止", playing.actions[1].title.toString());
    Notification paused = state(activity, "paused");
    assertEquals("播放", paused.actions[0].title.toString());
  }

  @Test
  public void buttonPressReachesDart() throws Exception {
    MainActivity activity = Launcher.start();
    Notification playing = state(activity, "playing");
    List<MethodCall> calls = Launcher.listen(activity, CHANNEL);
    playing.actions[0].actionIntent.send();
    // Running the main looper delivers the broadcast from the pending intent, so the command
    // reaches the listener before the size check.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, calls.size());
    assertEquals("command", calls.get(0).method);
    Map<?, ?> event = (Map<?, ?>) calls.get(0).arguments;
    // The event echoes the owner given to state(), 7, compared as a Long. The command is "pause"
    // because the first action of a playing notification was pressed.
    assertEquals(7L, event.get("owner"));
    assertEquals("pause", event.get("command"));
    assertEquals(-1L, event.get("position"));
  }
}
