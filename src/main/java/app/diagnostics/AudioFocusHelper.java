/*
 * Requests media focus for movie content and tags each request with a new generation, so
 * FocusChangeListener ignores callbacks from abandoned or replaced requests.
 */
package app.diagnostics;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/** 维护 Android 音频焦点请求并把系统变化转发给上层。 */
public final class AudioFocusHelper {
    public final AudioManager audioManager;
    public final AudioFocusConsumer listener;
    /**
     * Raised on every abandon and every request; only the listener holding the current value is
     * acted on.
     */
    public long generation;
    public boolean hasFocus;
    public int focusState;
    public AudioFocusRequest focusRequest;

    public AudioFocusHelper(AudioManager audioManager, AudioFocusConsumer listener) {
        this.audioManager = audioManager;
        this.listener = listener;
    }

    public boolean requestFocus() {
        if (hasFocus) {
            // Holding focus already returns at once without a new system request.
            return true;
        }

        abandonFocus();
        // The id is the value after both raises, e.g. 4 becomes 5 in abandonFocus and 6 here; a
        // denial abandons again, making it 7, so a late callback carrying 6 is dropped.
        long focusId = ++generation;
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(attributes)
                .setOnAudioFocusChangeListener(new FocusChangeListener(this, focusId))
                .build();

        hasFocus = audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (!hasFocus) {
            abandonFocus();
        }
        return hasFocus;
    }

    public void abandonFocus() {
        // 先提升代数，再释放 Android 请求，屏蔽系统随后投递的旧回调。
        generation += 1;
        hasFocus = false;
        // Reset so the next callback is not mistaken for a repeat of the old request's last state.
        focusState = 0;
        AudioFocusRequest request = focusRequest;
        focusRequest = null;
        if (request != null) {
            audioManager.abandonAudioFocusRequest(request);
        }
    }
}
