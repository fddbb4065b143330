/*
 * Keeps MainActivity's hold on the "zennetra/player-status" channel, whose calls the status bridge
 * answers. onDestroy sets disposed and unregisters the channel through this tracker.
 */
package features;

import com.zennetra.player.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public final class PlayerStatusTracker {
    public final Object channel;
    public boolean disposed;

    public PlayerStatusTracker(MainActivity activity, FlutterEngine engine) {
        channel = new MethodChannel(engine.dartExecutor.dartMessenger, "zennetra/player-status");
    }
}
