/*
 * Event store limits: events older than retentionMs are purged.
 */
package app.store;

public final class StoreConfig {
    public static final StoreConfig DEFAULT = new StoreConfig(7L * 24 * 60 * 60 * 1000);

    public final long retentionMs;

    public StoreConfig(long retentionMs) {
        this.retentionMs = retentionMs;
    }
}
