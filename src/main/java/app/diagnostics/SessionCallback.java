/*
 * Turns media session play, pause, stop and seek callbacks into MediaControlManager.sendCommand
 * calls tagged with the playback id fixed at construction. Only seek passes a position; the other
 * commands pass -1.
 */
package app.diagnostics;

import android.media.session.MediaSession;

public final class SessionCallback extends MediaSession.Callback {
    public final MediaControlManager owner;
    public final long                 playbackId;

    public SessionCallback(MediaControlManager owner, long playbackId) {
        this.owner      = owner;
        this.playbackId = playbackId;
    }

    @Override
    public final void onPlay() {
        MediaControlManager.sendCommand(owner, playbackId, "play", -1);
    }

    @Override
    public final void onPause() {
        MediaControlManager.sendCommand(owner, playbackId, "pause", -1);
    }

    @Override
    public final void onStop() {
        MediaControlManager.sendCommand(owner, playbackId, "stop", -1);
    }

    @Override
    public final void onSeekTo(long position) {
        MediaControlManager.sendCommand(owner, playbackId, "seek", position);
    }
}
