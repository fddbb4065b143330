/*
 * One tombstone thread's backtrace: its frames, its thread id and the count of frames seen.
 */
package app.diagnostics;

import java.util.ArrayList;

public final class ThreadBacktrace {

    public final ArrayList entries;

    public long threadId;

    public int frameCount;

    public ThreadBacktrace() {
        entries = new ArrayList();
    }
}
