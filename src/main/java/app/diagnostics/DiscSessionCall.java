/*
 * Wraps a disc read task so it runs only while session sid is current on the bridge, the client is
 * open and the reader handle is open, and marks the client as the bridge's active client for the
 * duration.
 */
package app.diagnostics;

import app.translation.DiscBridgeHolder;
import com.zennetra.player.DiscBridge;

import java.io.IOException;
import java.util.concurrent.Callable;

/** Runs a disc read task as the bridge's active client while the disc session is still open. */
public final class DiscSessionCall implements Callable {
    public final DiscBridgeHolder holder;
    public final String sid;
    public final ClientConnection client;
    public final Callable task;

    public DiscSessionCall(DiscBridgeHolder holder, String sid, ClientConnection client, Callable task) {
        this.holder = holder;
        this.sid = sid;
        this.client = client;
        this.task = task;
    }

    public Object call() throws Exception {
        if (!sid.equals(DiscBridge.sessionId(holder.bridge)) || client.closed
                || !DiscBridge.isHandleOpen(DiscBridge.readerHandle(holder.bridge)))
            throw new IOException("原盘会话已关闭");
        // The active client is set under the bridge lock, the same one
        // DiscClipServer.closeConnection holds when it checks the active client; a client closed
        // since the check above is refused there, as closeConnection would then miss it.
        synchronized (DiscBridge.lock(holder.bridge)) {
            if (client.closed) throw new IOException("原盘会话已关闭");
            DiscBridge.setActiveClient(holder.bridge, client);
        }
        try {
            DiscBridge.prepareReader(holder.bridge);
            DiscBridge.ensureReaderOpen(holder.bridge);
            return task.call();
        } finally {
            synchronized (DiscBridge.lock(holder.bridge)) {
                // The active client is cleared only if it is still this one, so a client that took
                // over meanwhile keeps its place.
                if (DiscBridge.activeClient(holder.bridge) == client)
                    DiscBridge.setActiveClient(holder.bridge, null);
            }
        }
    }
}
