/*
 * Supplies a monotonic clock in milliseconds by dividing System.nanoTime by one million.
 */
package app.diagnostics;

import java.util.function.LongSupplier;

public final class NanoClock implements LongSupplier {
    @Override
    public final long getAsLong() {
        return System.nanoTime() / 1_000_000L;
    }
}
