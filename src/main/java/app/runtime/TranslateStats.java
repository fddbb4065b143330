/*
 * The stats of one translation, taken from its builder.
 */
package app.runtime;

public final class TranslateStats {
    public final long latencyMs;
    public final boolean offline;
    public final ErrorCode errorCode;

    /**
     * Copies the builder's three fields when constructed, so later changes to the builder do not
     * reach this object.
     */
    public TranslateStats(TranslateResultBuilder builder) {
        this.latencyMs = builder.latencyMs;
        this.offline = builder.offline;
        this.errorCode = builder.errorCode;
    }

    @Override
    public String toString() {
        // For example, "120ms offline=true NO_ERROR".
        return latencyMs + "ms offline=" + offline + " " + errorCode;
    }
}
