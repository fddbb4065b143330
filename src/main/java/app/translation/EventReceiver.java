/*
 * Broadcast receiver whose kind decides how the untyped payload is cast and used. Kind 0 posts a
 * DownloadTask update to the app's main handler, kind 1 sends a fixed status string to a
 * MainActivity, and any other kind forwards matching media-control intents.
 */
package app.translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zennetra.player.MainActivity;

import app.core.AppContainer;
import app.diagnostics.MediaControlManager;

public final class EventReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object payload;

    public EventReceiver(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0: {
                Handler mainHandler = AppContainer.getInstance().mainHandler;
                // The payload must be a DownloadTask, or the cast throws ClassCastException.
                mainHandler.post(new DelayedRunner((DownloadTask) this.payload, 1));
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.payload;
                activity.sendPlayerStatus("耳机已断开");
                break;
            }
            default:
                MediaControlManager mediaControlManager = (MediaControlManager) this.payload;
                // Intents with any other action are ignored; a missing owner extra becomes -1 and
                // a missing control extra becomes null.
                if (mediaControlManager.controlAction.equals(intent.getAction())) {
                    MediaControlManager.sendCommand(mediaControlManager, intent.getLongExtra("owner", -1L), intent.getStringExtra("control"), -1L);
                }
                break;
        }
    }
}
