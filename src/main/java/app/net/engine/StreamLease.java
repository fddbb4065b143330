/*
 * Holds the connection an engine uses; release closes it (and its body) when the caller is done
 * with it or when the exchange failed.
 */
package app.net.engine;

import app.net.pool.PooledConnection;

public final class StreamLease {
    public PooledConnection connection;
    private boolean released;

    /**
     * Releases the lease. With streamFinished false the response body is still being read by the
     * caller, so only a failure (or a lease nobody reads) disconnects it.
     */
    public void release(boolean noNewStreams, boolean streamFinished, boolean failed) {
        PooledConnection toClose;
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
            toClose = noNewStreams || failed ? connection : null;
        }
        if (toClose != null) {
            toClose.connection.disconnect();
        }
    }

    public synchronized boolean isReleased() {
        return released;
    }
}
