/*
 * The log entry of one translation: the translator's options, its stats, the input and output
 * lengths (-1 when it failed) and any download or translate error code.
 */
package app.metrics;

import app.runtime.TranslateStats;
import app.runtime.hg;

public final class TranslateMetrics {
    public hg options;
    public TranslateStats stats;
    public int inputLength;
    public int outputLength;
    public int downloadError;
    public int translateError;

    @Override
    public String toString() {
        return options + " " + stats + " in=" + inputLength + " out=" + outputLength + " download=" + downloadError
                + " translate=" + translateError;
    }
}
