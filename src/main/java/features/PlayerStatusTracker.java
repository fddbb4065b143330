/*
 * Keeps MainActivity's hold on the "zennetra/player-status" channel, whose calls the status bridge
 * answers. onDestroy sets disposed and unregisters the channel through this tracker.
 */
package features;

import com.zennetra.player.MainActivity;

public final class PlayerStatusTracker {
    public final Object channel;
    public boolean disposed;

    public PlayerStatusTracker(MainActivity activity, t3.c_2 engine) {
        channel = new d4.o_2(engine.b.j, "zennetra/player-status");
    }
}
