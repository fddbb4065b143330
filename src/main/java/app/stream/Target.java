/*
 * What a queued entry runs for. While it is locked, its key stays bound to the worker that ran
 * its last entry.
 */
package app.stream;

public interface Target {
    Integer key();

    boolean isLocked();
}
