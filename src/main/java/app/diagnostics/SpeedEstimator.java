/*
 * Estimates how fast start grows per 1000 units of end, with end serving as the clock. Each call
 * adds a sample and returns null until two compatible samples exist.
 */
package app.diagnostics;

import java.util.ArrayDeque;
import java.util.Iterator;

/** Rate per second of a growing counter over a short window of timestamped samples. */
public final class SpeedEstimator {
    public long previousStart = -1L;
    public long previousEnd = -1L;
    public final ArrayDeque<long[]> samples = new ArrayDeque<>();

    public Double sampleSpeed(long start, long end) {
        if (start < 0 || end < 0) {
            previousEnd = -1;
            previousStart = -1;
            samples.clear();
            return null;
        }
        long oldStart = previousStart;
        long oldEnd = previousEnd;
        previousStart = start;
        previousEnd = end;
        long elapsed = end - oldEnd;
        // A negative input clears everything. A first sample, a falling start, or an end gap of
        // zero or over 5000 restarts the window.
        if (oldStart < 0 || oldEnd < 0 || start < oldStart || elapsed <= 0 || elapsed > 5000) {
            samples.clear();
            samples.add(new long[] {start, end});
            return null;
        }
        samples.add(new long[] {start, end});
        while (samples.size() > 2) {
            Iterator<long[]> iterator = samples.iterator();
            iterator.next();
            long[] next = iterator.next();
            // Keep about three seconds of samples, and never more than four.
            if (next[1] <= end - 3000 || samples.size() > 4) samples.removeFirst();
            else break;
        }
        long[] first = samples.getFirst();
        // Samples (100, 0) and (400, 1000) give 300 * 1000 / 1000 = 300. end rises strictly
        // between kept samples, so the divisor is positive.
        return (start - first[0]) * 1000.0 / (end - first[1]);
    }
}
