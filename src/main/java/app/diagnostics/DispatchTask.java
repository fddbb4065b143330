/*
 * Carries one piece of deferred work, chosen by kind, with four loosely typed slots that each case
 * casts. Kind 0 forwards a disc operation to DiscBridge. Kind 1 serves one HTTP response for a
 * disc clip, reading bytes from the native bridge on its read executor and streaming them to the
 * client socket. Kind 2 delivers a translator result or error unless the session is marked
 * executed. Any other kind continues a screenshot save by opening a document picker.
 */
package app.diagnostics;

import android.content.Intent;

import app.capture.PixelCallbacks;
import app.translation.DiscBridgeHolder;

import com.zennetra.player.DiscBridge;
import com.zennetra.player.MainActivity;
import com.zennetra.player.ScreenshotCapture;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Runnable carrying one of several kinds of deferred work and its arguments. */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object request;
    public final Object header;
    public final Object payload;

    public DispatchTask(Object owner, Object request, Object header, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.request = request;
        this.header = header;
        this.payload = payload;
    }

    @SuppressWarnings("unchecked") @Override public void run() {
        switch (kind) {
            case 0: {
                DiscBridge.handleOperation(
                        (DiscBridge) owner, (MethodCall) request, (String) header, (MethodChannel.Result) payload);
                break;
            }
            case 1: {
                DiscClipServer server = (DiscClipServer) owner;
                ClientConnection connection = (ClientConnection) request;
                String method = (String) header;
                String range = (String) payload;
                Socket socket = connection.socket;
                // Set while a native call is running or its result is not yet checked.
                boolean nativeFailure = false;
                boolean headersSent = false;
                try {
                    OutputStream output = socket.getOutputStream();
                    // A server or connection already closed gets no response at all, though the
                    // finally block still tears the connection down.
                    if (!server.closed && !connection.closed) {
                        // Once a native failure has stopped the server, later requests get an
                        // empty 502 without touching the bridge.
                        if (server.stopped) {
                            DiscClipServer.writeResponseHeaders(output, 502, 0, null);
                        } else {
                            nativeFailure = true;
                            DiscBridgeHolder source = server.holder;
                            ContentLengthCallable lengthCall = new ContentLengthCallable(source, connection.clientId);
                            ExecutorService executor = DiscBridge.getReadExecutor(source.bridge);
                            // Native calls run on the bridge's own read executor wrapped in
                            // GuardedCall, and get() blocks this thread until they finish. A
                            // failure there arrives as an exception and lands in the catch.
                            Long length = (Long) executor.submit(
                                    new DiscSessionCall(source, source.sessionId, connection, lengthCall)).get();
                            long size = length;
                            nativeFailure = false;
                            server.sizes.put(connection.clientId, length);
                            long[] bounds = DiscClipServer.parseRange(size, range);
                            // An unsatisfiable range gets 416 with the total size. The break
                            // leaves the switch, but finally still closes the socket.
                            if (bounds == null) {
                                DiscClipServer.writeResponseHeaders(
                                        output, 416, 0, "bytes */" + Math.max(0L, size));
                                break;
                            }
                            // A Range header makes the reply 206 with bytes first-last/size;
                            // without one it is 200. Either way the length is last minus first
                            // plus one.
                            boolean partial = range != null;
                            DiscClipServer.writeResponseHeaders(
                                    output,
                                    partial ? 206 : 200,
                                    bounds[1] - bounds[0] + 1,
                                    partial ? "bytes " + bounds[0] + "-" + bounds[1] + "/" + size : null);
                            // From here on a failure can no longer change the status line, because
                            // the headers have already been written.
                            headersSent = true;
                            if (!method.equals("HEAD")) {
                                long position = bounds[0];
                                while (position <= bounds[1] && !server.closed && !connection.closed) {
                                    // The first chunk is at most 256 KiB and later ones at most 1
                                    // MiB, each cut to what is left. For bytes 0-999999 the reads
                                    // are 262144 and then 737856 bytes.
                                    int limit = (int)
                                            Math.min(position == bounds[0] ? 256 * 1024 : 1024 * 1024, bounds[1] - position + 1);
                                    long started = System.nanoTime();
                                    nativeFailure = true;
                                    byte[] bytes;
                                    try {
                                        DiscBridgeHolder reader = server.holder;
                                        ChunkReadCallable readCall =
                                                new ChunkReadCallable(reader, connection.clientId, position, limit);
                                        ExecutorService readExecutor = DiscBridge.getReadExecutor(reader.bridge);
                                        bytes = (byte[]) readExecutor.submit(
                                                new DiscSessionCall(reader, reader.sessionId, connection, readCall)).get();
                                    } finally {
                                        // Nanoseconds spent waiting on the native read are added
                                        // to readNanos even when the read throws.
                                        server.readNanos.addAndGet(System.nanoTime() - started);
                                    }
                                    // A short or missing chunk counts as a native failure, because
                                    // nativeFailure is still true when this exception is thrown.
                                    if (bytes == null || bytes.length != limit) throw new EOFException("原盘片段提前结束");
                                    nativeFailure = false;
                                    if (server.closed || connection.closed) break;
                                    started = System.nanoTime();
                                    output.write(bytes);
                                    output.flush();
                                    // writeNanos accumulates socket write time in nanoseconds,
                                    // chunksSent counts chunks, and bytesSent counts bytes.
                                    server.writeNanos.addAndGet(System.nanoTime() - started);
                                    server.chunksSent.incrementAndGet();
                                    server.bytesSent.addAndGet(bytes.length);
                                    position += bytes.length;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                    // Only a failure during a native step on a still-open connection stops the
                    // server, so a write error on one client does not. The bridge is marked as
                    // failed only if this server's session is still the active one.
                    if (nativeFailure && !server.closed && !connection.closed) {
                        server.stopped = true;
                        DiscBridgeHolder source = server.holder;
                        String sessionId = source.sessionId;
                        DiscBridge bridge = source.bridge;
                        if (sessionId.equals(DiscBridge.getActiveId(bridge))) DiscBridge.markOutputFailed(bridge);
                    }
                    // If the headers already went out, the client only sees the body cut short
                    // when the socket closes.
                    if (!headersSent) {
                        try {
                            DiscClipServer.writeResponseHeaders(socket.getOutputStream(), 502, 0, null);
                        } catch (IOException best) {
                            // The response cannot be corrected after this point.
                        }
                    }
                } finally {
                    server.connections.remove(connection);
                    server.closeConnection(connection);
                    server.sockets.remove(socket);
                    try {
                        socket.close();
                    } catch (IOException ignored) {}
                }
                break;
            }
            case 2: {
                OfflineTranslator session = (OfflineTranslator) owner;
                Throwable error = (Throwable) request;
                MethodChannel.Result replies = (MethodChannel.Result) header;
                Object value = payload;
                if (!session.executed) {
                    // A non-null error is reported even if a value is also present.
                    if (error == null) replies.success(value);
                    else OfflineTranslator.reportError(error, replies);
                }
                break;
            }
            default: {
                ScreenshotCapture capture = (ScreenshotCapture) owner;
                File file = (File) request;
                String name = (String) header;
                PixelCallbacks pending = (PixelCallbacks) payload;
                // The capture is abandoned when it was closed or the foreground check now returns
                // false. The temporary file is deleted either way, and only a capture still open
                // is finished with an error message.
                if (capture.closed || !pending.foregroundCurrent.getAsBoolean()) {
                    file.delete();
                    if (!capture.closed) {
                        capture.finish(null, null, false, "播放画面已切换，请重新截图");
                    }
                    break;
                }
                // The file is stored before the picker launches, so it is set when the result
                // returns to the activity under request code 7106.
                capture.file = file;
                try {
                    capture.activity.startActivityForResult(
                            new Intent(Intent.ACTION_CREATE_DOCUMENT)
                                    .addCategory(Intent.CATEGORY_OPENABLE)
                                    .setType("image/png")
                                    .putExtra(Intent.EXTRA_TITLE, name),
                            MainActivity.REQUEST_CODE_SAVE_SNAPSHOT);
                } catch (RuntimeException exception) {
                    // A launch failure, such as no app able to create documents, clears the stored
                    // file and deletes it.
                    capture.file = null;
                    file.delete();
                    capture.finish(null, null, false, "无法打开截图保存位置");
                }
                break;
            }
        }
    }
}
