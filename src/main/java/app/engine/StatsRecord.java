/*
 * Timing statistics of one logged call: its duration, three value lists and a code that starts
 * as the one given at construction.
 */
package app.engine;

import java.util.List;

public final class StatsRecord {
    public long duration;
    public List firstValues;
    public List secondValues;
    public List thirdValues;
    public int code;

    public StatsRecord(int code) {
        this.code = code;
    }
}
