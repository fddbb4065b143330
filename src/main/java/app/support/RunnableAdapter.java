/*
 * Wraps a task for the serial executor (kind 4): after the task ends, normally or not, the
 * owning OfflineTranslator promotes the next queued task.
 */
package app.support;

import app.diagnostics.OfflineTranslator;

public final class RunnableAdapter implements Runnable {
    public final Object owner;
    public final Runnable runnable;
    public final int kind;
    public final boolean flag;

    public RunnableAdapter(Object owner, Runnable runnable, int kind, boolean flag) {
        this.owner = owner;
        this.runnable = runnable;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } finally {
            if (kind == 4) {
                ((OfflineTranslator) owner).promoteNext();
            }
        }
    }
}
