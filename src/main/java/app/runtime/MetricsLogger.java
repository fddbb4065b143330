/*
 * A named latency logger: it counts the values recorded under its name and sums them.
 */
package app.runtime;

import java.util.concurrent.ConcurrentHashMap;

public final class MetricsLogger {
    private static final ConcurrentHashMap<String, MetricsLogger> LOGGERS = new ConcurrentHashMap<>();

    public long count;
    public long total;

    public static MetricsLogger get(String name) {
        return LOGGERS.computeIfAbsent(name, key -> new MetricsLogger());
    }

    public synchronized void record(long value) {
        count++;
        total += value;
    }
}
