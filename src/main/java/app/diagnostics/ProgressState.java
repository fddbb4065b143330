/*
 * Mutable holder for entries, a last update time and an attempt count.
 */
package app.diagnostics;

import java.util.ArrayList;

public final class ProgressState {

    public final ArrayList entries;

    public long lastUpdateMs;

    public int attempts;

    public ProgressState() {
        entries = new ArrayList();
    }
}
