/*
 * Builds daemon threads, so they never keep the process alive, named by kind: 0 for disc output, 1
 * for disc headers, and any other value for the HDR window. DiscClipServer uses kinds 0 and 1.
 */
package app.diagnostics;

import java.util.concurrent.ThreadFactory;

/** Creates named daemon threads. */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    public Thread newThread(Runnable r) {
        Thread t;
        switch (kind) {
            case 0:
                t = new Thread(r, "zennetra-disc-output");
                break;
            case 1:
                t = new Thread(r, "zennetra-disc-headers");
                break;
            default:
                t = new Thread(r, "zennetra-hdr-window");
                break;
        }
        t.setDaemon(true);
        return t;
    }
}
