/*
 * One timed call: its start and end times (0 while unset), the values gathered and its code.
 */
package app.runtime;

public final class TimedRecord {
    public long startTime;
    public long endTime;
    public final ValueList firstValues = new ValueList();
    public final ValueList secondValues = new ValueList();
    public final ValueList thirdValues = new ValueList();
    public int code;
}
