/*
 * Wraps one DiscBridge reply for a MethodResult so it can be posted as a Runnable. Mode zero sends
 * the argument through replyString, and any other mode sends it through notifyDisc.
 */
package app.diagnostics;

import com.zennetra.player.DiscBridge;
import io.flutter.plugin.common.MethodChannel;

/** Runs one of two DiscBridge replies for a method result. */
public final class DiscCommandTask implements Runnable {
    public final MethodChannel.Result result;
    public final String argument;
    public final int mode;

    public DiscCommandTask(MethodChannel.Result result, String argument, int mode) {
        this.mode = mode;
        this.result = result;
        this.argument = argument;
    }

    @Override public void run() {
        if (mode != 0) DiscBridge.notifyDisc(result, argument);
        else DiscBridge.replyString(result, argument);
    }
}
