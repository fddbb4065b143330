package com.zennetra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void deviceChannelAnswersLevelsFromTheAudioManager() {
    MainActivity activity = Launcher.start();
    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

    Launcher.Reply reply = Launcher.send(activity, "zennetra/device", "levels", Collections.emptyMap());

    assertTrue(reply.toString(), reply.success);
    assertEquals(1.0, (Double) ((Map<?, ?>) reply.value).get("volume"), 1e-9);
  }
}
