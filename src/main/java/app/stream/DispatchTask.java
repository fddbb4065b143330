/*
 * Packs one of several deferred actions into a Runnable, choosing the branch by an integer kind
 * and two untyped arguments that each branch casts to its own types. Kinds 0 and 1 drive a worker
 * pool: kind 0 runs a queued entry and then the worker's start task, and kind 1 returns a finished
 * worker to the idle set and redispatches. Kind 4 parses an HTTP request on an accepted socket for
 * stream segment files and either rejects it or hands it to an output executor. Other kinds
 * forward a result or event to a callback object. Arguments must match the casts for their kind,
 * or run throws ClassCastException.
 */
package app.stream;

import android.graphics.Typeface;

import app.diagnostics.AppUpdater;
import app.diagnostics.ClientConnection;
import app.diagnostics.DiscClipServer;
import app.diagnostics.LogExporter;
import app.flutter.DatabaseWorkerPool;
import app.capture.PixelCallbacks;

import com.zennetra.player.DiscBridge;
import com.zennetra.player.MainActivity;
import com.zennetra.player.ScreenshotCapture;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import io.flutter.plugin.common.MethodChannel;

/**
 * kind selects the branch in run; arg1 and arg2 hold that branch's inputs, whose types are fixed
 * only by the casts below.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object arg1, arg2;

    public DispatchTask(int kind, Object arg1, Object arg2) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * Builds a kind-1 task with the order swapped: the worker goes in arg1 and the pool in arg2,
     * matching the casts in case 1.
     */
    public DispatchTask(DatabaseWorkerPool pool, WorkerThread worker) {
        this(1, worker, pool);
    }

    @Override
    public final void run() {
        // Kinds 0 through 7 have named branches; any other value, including a negative one, falls
        // to default and is treated as a typeface callback.
        switch (this.kind) {
            case 0:
                WorkerThread wt = (WorkerThread) this.arg1;
                QueueEntry qe = (QueueEntry) this.arg2;
                // The entry's runnable runs first, and only after it returns is the entry recorded
                // as current, so startTask sees the entry that just finished.
                qe.runnable.run();
                wt.current = qe;
                wt.startTask.run();
                return;
            case 1:
                DatabaseWorkerPool dwp = (DatabaseWorkerPool) arg2;
                WorkerThread finished = (WorkerThread) arg1;
                synchronized (dwp) {
                    // Copies the idle set before this worker joins it, so the loop below
                    // redispatches only workers that were already idle.
                    HashSet idle = new HashSet((HashSet) dwp.idleWorkers);
                    ((HashSet) dwp.busyWorkers).remove(finished);
                    ((HashSet) dwp.idleWorkers).add(finished);
                    QueueEntry e = finished.current;
                    // The key mapping for the finished entry is dropped unless its owner reports
                    // itself locked; an entry with no wrapper counts as unlocked.
                    if (e == null || e.wrapper == null || !((Target) e.wrapper.payload).isLocked()) {
                        QueueEntry current = finished.current;
                        Integer k = current != null ? current.key() : null;
                        if (k != null)
                            ((HashMap) dwp.tasksByKey).remove(finished.current != null ? finished.current.key() : null);
                    }
                    // The freed worker gets the first chance at queued work, then each previously
                    // idle worker in turn, all under the pool lock.
                    dwp.dispatch(finished);
                    Iterator it = idle.iterator();
                    while (it.hasNext())
                        dwp.dispatch((WorkerThread) it.next());
                }
                return;
            case 2:
                AppUpdater au = (AppUpdater) this.arg1;
                MethodChannel.Result rh = (MethodChannel.Result) this.arg2;
                // Clears the pending-download flag; the null reply is sent only when the service
                // never started.
                au.downloadRequested = false;
                if (!au.serviceStarted) {
                    rh.success(null);
                }
                return;
            case 3:
                MethodChannel.Result mr = (MethodChannel.Result) this.arg1;
                Object value = this.arg2;
                DiscBridge.reply(mr, value);
                return;
            case 4:
                DiscClipServer server = (DiscClipServer) this.arg1;
                Socket socket = (Socket) this.arg2;
                ClientConnection conn = null;
                String method = null;
                String range = null;
                // Set once the connection has been given to the executor; the finally block closes
                // the socket only while this is false.
                boolean handedOff = false;
                try {
                    BufferedInputStream in = new BufferedInputStream(socket.getInputStream(), 4096);
                    OutputStream out = socket.getOutputStream();
                    String path;
                    Long fileSize;
                    int[] len;
                    String[] parts;
                    // One array, starting at 16384, is passed to every readLine call of this
                    // request, so the request line and all headers share it.
                    len = new int[]{16384};
                    parts = DiscClipServer.readLine(in, len).split(" ", -1);
                    // The request line must split on single spaces into exactly three parts and
                    // end with HTTP/1.1 or HTTP/1.0; otherwise the reply is 400.
                    if (parts.length != 3 || (!parts[2].equals("HTTP/1.1") && !parts[2].equals("HTTP/1.0"))) {
                        DiscClipServer.writeResponseHeaders(out, 400, 0L, null);
                        return;
                    }
                    method = parts[0];
                    String requestPath = parts[1];
                    int rangeCount = 0;
                    String header;
                    int next;
                    // Headers are read until the first empty line; a header with no colon, or one
                    // that starts with a colon, throws and ends in the 502 path.
                    while (!(header = DiscClipServer.readLine(in, len)).isEmpty()) {
                        next = header.indexOf(':');
                        if (next <= 0) {
                            throw new IOException("Invalid header");
                        }
                        if (header.substring(0, next).equalsIgnoreCase("Range")) {
                            // rangeCount becomes nonzero once a second Range header arrives; only
                            // the last value is kept, and such a request gets 400 below.
                            rangeCount |= range != null ? 1 : 0;
                            range = header.substring(next + 1).trim();
                        }
                    }
                    // Accepts only GET or HEAD on an open server, for basePath plus exactly ten
                    // characters ending in .m2ts whose first five are a known segment. With
                    // basePath "/s/", "/s/00001.m2ts" passes if segments holds "00001".
                    if (server.closed || (!method.equals("GET") && !method.equals("HEAD")) || !requestPath.startsWith(server.basePath) || requestPath.length() != server.basePath.length() + 10 || !requestPath.endsWith(".m2ts") || !server.segments.contains(requestPath.substring(server.basePath.length(), server.basePath.length() + 5))) {
                        DiscClipServer.writeResponseHeaders(out, 404, 0L, null);
                        return;
                    }
                    if (rangeCount != 0) {
                        DiscClipServer.writeResponseHeaders(out, 400, 0L, null);
                        return;
                    }
                    // Maps the request to a file under BDMV/STREAM; when sizes has no size for
                    // it, the range check below is skipped.
                    path = "BDMV/STREAM/" + requestPath.substring(server.basePath.length());
                    fileSize = server.sizes.get(path);
                    if (fileSize != null && DiscClipServer.parseRange(fileSize, range) == null) {
                        DiscClipServer.writeResponseHeaders(out, 416, 0L, "bytes */" + fileSize);
                        return;
                    }
                    conn = new ClientConnection(socket, path);
                    synchronized (server.connections) {
                        // A new GET closes every existing connection serving the same path before
                        // registering its own; HEAD leaves them open.
                        if (method.equals("GET")) {
                            Iterator<ClientConnection> it = server.connections.iterator();
                            while (it.hasNext()) {
                                ClientConnection cc = it.next();
                                if (cc.clientId.equals(path)) {
                                    server.closeConnection(cc);
                                }
                            }
                        }
                        server.connections.add(conn);
                    }
                    server.totalCount.incrementAndGet();
                    // From here the executor owns conn and the socket, and handedOff keeps the
                    // finally block from closing them.
                    server.outputExecutor.execute(new app.diagnostics.DispatchTask(server, conn, method, range, 1));
                    handedOff = true;
                    return;
                } catch (Exception e) {
                    // Any failure while parsing or registering answers 502 if the socket still
                    // accepts writes; a failed write is ignored.
                    try {
                        DiscClipServer.writeResponseHeaders(socket.getOutputStream(), 502, 0, null);
                    } catch (IOException ignored) {
                    }
                } finally {
                    // Unless the connection went to the executor, release it and close the socket
                    if (!handedOff) {
                        if (conn != null) {
                            server.connections.remove(conn);
                            server.closeConnection(conn);
                        }
                        server.sockets.remove(socket);
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                return;
            case 5:
                LogExporter lx = (LogExporter) this.arg1;
                String error = (String) this.arg2;
                // Success is reported exactly when no error string was passed.
                lx.finish(error == null, error);
                return;
            case 6:
                MainActivity ma = (MainActivity) this.arg1;
                String type = (String) this.arg2;
                // Forwards the interruption type on the device channel with no extra argument.
                ma.deviceChannel.invokeMethod("interruption", type, null);
                return;
            case 7:
                ScreenshotCapture sc = (ScreenshotCapture) this.arg1;
                error = (String) this.arg2;
                // Passes an empty string as the first argument on success and null on error,
                // together with the error.
                sc.finish(error == null ? "" : null, null, false, error);
                return;
            default:
                ((app.fonts.TypefaceCallback) this.arg1).onTypeface((Typeface) this.arg2);
        }
    }
}
