/*
 * Collects the stats of one translation before they are frozen into TranslateStats.
 */
package app.runtime;

public final class TranslateResultBuilder {
    public long latencyMs;
    public boolean offline;
    public ErrorCode errorCode;
}
