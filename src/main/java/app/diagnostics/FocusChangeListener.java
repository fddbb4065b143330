/*
 * Filters audio focus callbacks by the generation captured at request time and turns real state
 * changes into string events for the helper's listener.
 */
package app.diagnostics;

import android.media.AudioManager;

/** 把系统音频焦点变化转发给发起该请求的辅助对象。 */
public final class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioFocusHelper focusHelper;
    public final long focusId;

    public FocusChangeListener(AudioFocusHelper helper, long id) {
        this.focusHelper = helper;
        this.focusId = id;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AudioFocusHelper helper = focusHelper;
        AudioFocusConsumer listener = helper.listener;

        // The id goes stale whenever the helper raises its generation, so callbacks from an
        // abandoned or replaced request are dropped.
        boolean active = focusId == helper.generation && helper.focusRequest != null;
        // 只处理当前请求的真实状态变化，忽略重复回调。
        if (!active || focusChange == helper.focusState) {
            return;
        }
        // Stored before dispatch so a repeat of the same code is ignored; codes not matched below
        // are stored but send no event.
        helper.focusState = focusChange;
        if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS) {
            helper.hasFocus = false;
            listener.accept("loss");
        } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            helper.hasFocus = false;
            listener.accept("transient");
        } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Ducking leaves hasFocus unchanged, unlike the two loss cases.
            listener.accept("duck");
        } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_GAIN) {
            helper.hasFocus = true;
            listener.accept("gain");
        }
    }
}
