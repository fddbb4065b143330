/*
 * Runnable whose work is chosen by kind, with payload cast by each case. Kind 6 is the accept loop
 * of a DiscClipServer: it takes each loopback client and hands it to the server's header pool as
 * a kind-4 DispatchTask, until the server closes. Kind 7 ends a screenshot save that
 * failed in the background: it runs on the capture's main-looper handler and answers the pending
 * save with an error.
 */
package app.stream;

import app.diagnostics.DiscClipServer;

import com.zennetra.player.ScreenshotCapture;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.RejectedExecutionException;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object payload;

    public DeferredTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                DiscClipServer server = (DiscClipServer) payload;
                while (!server.closed) {
                    Socket socket;
                    try {
                        socket = server.serverSocket.accept();
                    } catch (IOException e) {
                        // close() closes the server socket, which ends a blocked accept here.
                        break;
                    }
                    server.sockets.add(socket);
                    try {
                        server.headerExecutor.execute(new DispatchTask(4, server, socket));
                    } catch (RejectedExecutionException e) {
                        // A full header queue, or a pool already shut down, drops the client.
                        server.sockets.remove(socket);
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                return;
            }
            case 7: {
                ScreenshotCapture capture = (ScreenshotCapture) payload;
                capture.finish(null, null, false, "截图保存失败，请重试");
                return;
            }
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
