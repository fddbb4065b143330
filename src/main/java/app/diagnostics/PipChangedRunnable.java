/*
 * When run, sends the picture-in-picture state captured at construction to activity.deviceChannel
 * as pipChanged, and does nothing if the channel is null.
 */
package app.diagnostics;

import com.zennetra.player.MainActivity;

public final class PipChangedRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean      inPip;

    public PipChangedRunnable(MainActivity activity, boolean inPip) {
        this.activity = activity;
        this.inPip    = inPip;
    }

    @Override
    public final void run() {
        if (activity.deviceChannel != null) {
            activity.deviceChannel.invokeMethod("pipChanged", inPip, null);
        }
    }
}
