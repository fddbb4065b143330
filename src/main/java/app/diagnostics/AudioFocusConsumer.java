/*
 * Forwards an audio focus state string to activity.deviceChannel under the name audioFocus, but
 * only while statusReady is set and the channel is not null.
 */
package app.diagnostics;

import com.zennetra.player.MainActivity;

import java.util.function.Consumer;

public final class AudioFocusConsumer implements Consumer {
    public final MainActivity activity;

    public AudioFocusConsumer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        String state = (String) value;
        if (activity.statusReady && activity.deviceChannel != null) {
            activity.deviceChannel.invokeMethod("audioFocus", state, null);
        }
    }
}
