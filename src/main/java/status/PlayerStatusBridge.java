/*
 * State behind the "zennetra/player-status" channel, which KeyEventChannelHandler kind 5 serves.
 * MainActivity.configureFlutterEngine fills speedEstimator, context and channel; lastReport holds
 * the network type of the last sample, so that the next sample can tell a network change. snapshot
 * samples the bytes received so far against a millisecond clock and gives the receive rate from the
 * estimator.
 */
package status;

import android.net.TrafficStats;

import app.diagnostics.NanoClock;
import app.diagnostics.SpeedEstimator;

import java.util.HashMap;
import java.util.Map;

public final class PlayerStatusBridge {
    public static final NanoClock clock = new NanoClock();
    public Object speedEstimator;
    public Object context;
    public Object channel;
    public Object lastReport;

    /**
     * rxBytesPerSecond is null until the estimator holds two usable samples. TrafficStats gives -1
     * where the count is unsupported, which the estimator takes as a reset.
     */
    public Map<String, Object> snapshot() {
        HashMap<String, Object> sample = new HashMap<>();
        sample.put("rxBytesPerSecond", ((SpeedEstimator) speedEstimator)
                .sampleSpeed(TrafficStats.getTotalRxBytes(), clock.getAsLong()));
        return sample;
    }
}
