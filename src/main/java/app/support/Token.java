/*
 * Wall clock of the event store, in milliseconds.
 */
package app.support;

public final class Token {
    public long now() {
        return System.currentTimeMillis();
    }
}
