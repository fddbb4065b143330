/*
 * Mutable holder for entries, a thread id and an attempt count.
 */
package app.diagnostics;

import java.util.ArrayList;

public final class ThreadBacktrace {

    public final ArrayList entries;

    public long threadId;

    public int attempts;

    public ThreadBacktrace() {
        entries = new ArrayList();
    }
}
