/*
 * Serves the five-digit clip segments of one original-disc session over HTTP on a loopback socket
 * bound to an ephemeral port. The constructor validates the session id and segment names, binds
 * the socket and starts the zennetra-disc-listen daemon thread. Two bounded pools, one for headers
 * and one for output, run the worker tasks. The static helpers read header lines under a byte
 * budget, resolve single byte ranges and write a close-after-reply header block, and close tears
 * everything down.
 */
package app.diagnostics;

import app.translation.DiscBridgeHolder;
import com.zennetra.player.DiscBridge;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Loopback HTTP range server for the clip segments of an original-disc session. */
public final class DiscClipServer implements AutoCloseable {
    private static final int QUEUE_CAPACITY = 8;
    public final DiscBridgeHolder holder;
    public final ServerSocket serverSocket;
    public final String basePath;
    public final HashSet<String> segments;
    public volatile boolean stopped, closed;
    /**
     * Each pool has two threads and at most eight queued tasks; under the default abort policy, a
     * task offered when the queue is full is rejected with RejectedExecutionException.
     */
    public final ThreadPoolExecutor outputExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(QUEUE_CAPACITY), new NamedThreadFactory(0));
    public final ConcurrentHashMap.KeySetView<Socket, Boolean> sockets = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap.KeySetView<ClientConnection, Boolean> connections = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap<String, Long> sizes = new ConcurrentHashMap<>();
    public final ThreadPoolExecutor headerExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(QUEUE_CAPACITY), new NamedThreadFactory(1));
    public final AtomicLong bytesSent = new AtomicLong(), chunksSent = new AtomicLong(),
            readNanos = new AtomicLong();
    public final AtomicLong writeNanos = new AtomicLong(), totalCount = new AtomicLong();

    public DiscClipServer(String sid, List<String> inputSegments, DiscBridgeHolder bridge) throws IOException {
        // Only letters, digits, '_' and '-' are allowed, so sid cannot add path separators; for
        // example, sid abc_1 gives basePath /abc_1/clip/.
        if (sid == null || !sid.matches("[A-Za-z0-9_-]{1,128}")
                || inputSegments == null || inputSegments.isEmpty()
                || inputSegments.size() > 4096) throw new IOException("原盘输出会话无效");
        holder = bridge;
        basePath = "/" + sid + "/clip/";
        segments = new HashSet<>(inputSegments);
        // Names are checked after the copy into a set, so duplicates collapse first, and each name
        // must be exactly five digits, such as 00001.
        for (String name : segments)
            if (!name.matches("[0-9]{5}")) throw new IOException("原盘输出片段无效");
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 8);
        Thread t = new Thread(new app.stream.DeferredTask(6, this), "zennetra-disc-listen");
        t.setDaemon(true);
        t.start();
    }

    public static void writeResponseHeaders(OutputStream output, int status, long contentLength,
                                            String contentRange) throws IOException {
        String reason = status == 206 ? "Partial Content" : status == 200 ? "OK" : "Error";
        // Every response says Connection: close, so one request is served per connection, and
        // Content-Range appears only when one is passed.
        output.write(("HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Connection: close\r\nAccept-Ranges: bytes\r\n"
                + "Content-Type: video/mp2t\r\nContent-Length: " + contentLength + "\r\n"
                + (contentRange == null ? "" : "Content-Range: " + contentRange + "\r\n")
                + "\r\n").getBytes(StandardCharsets.US_ASCII));
        output.flush();
    }

    /** Reads one CRLF-terminated ASCII header line within the remaining byte budget. */
    public static String readLine(BufferedInputStream in, int[] budget) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int previous = -1;
        // budget is shared across calls through the one-element array, so all header lines
        // together stay within one limit; running out throws "HTTP header too large".
        while (--budget[0] >= 0) {
            int value = in.read();
            if (value < 0) throw new EOFException();
            if (value == '\n') {
                if (previous != '\r') throw new IOException("Invalid HTTP line");
                byte[] bytes = line.toByteArray();
                // The trailing CR is dropped, so a bare CRLF yields the empty string that ends a
                // header block.
                return new String(bytes, 0, bytes.length - 1, StandardCharsets.US_ASCII);
            }
            // Bytes above 127 and control characters other than CR and tab are refused, but a CR
            // that is not followed by LF is kept in the line.
            if (value > 127 || (value < 32 && value != '\r' && value != '\t'))
                throw new IOException("Invalid HTTP header");
            line.write(value);
            previous = value;
        }
        throw new IOException("HTTP header too large");
    }

    /**
     * Returns {start, end} inclusive, or null. With length 1000, no header gives 0-999,
     * "bytes=500-" gives 500-999, "bytes=-200" gives 800-999 and "bytes=0-5000" is clamped to
     * 0-999, while "bytes=1000-" or "bytes=-" gives null.
     */
    public static long[] parseRange(long length, String range) {
        if (length <= 0) return null;
        if (range == null) return new long[]{0L, length - 1};
        if (!range.matches("bytes=[0-9]*-[0-9]*")) return null; // multi-range is not offered
        String[] parts = range.substring(6).split("-", -1);
        // An empty part, or digits too long for a long, throws NumberFormatException and so gives
        // null.
        try {
            if (parts[0].isEmpty()) {
                long suffix = Long.parseLong(parts[1]);
                if (suffix <= 0) return null;
                return new long[]{Math.max(0L, length - suffix), length - 1};
            }
            long start = Long.parseLong(parts[0]);
            long end = parts[1].isEmpty() ? length - 1 : Long.parseLong(parts[1]);
            if (start >= length || end < start) return null;
            return new long[]{start, Math.min(length - 1, end)};
        } catch (NumberFormatException ignored) { return null; }
    }

    public void closeConnection(ClientConnection c) {
        // Setting closed first lets a DiscSessionCall that has not started yet refuse to run for
        // this client.
        c.closed = true;
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
        synchronized (DiscBridge.lock(holder.bridge)) {
            // The bridge's HTTP connection is disconnected only when this client is the active
            // one, and the check is made under the lock DiscSessionCall uses to set and clear it.
            if (DiscBridge.activeClient(holder.bridge) == c) {
                HttpURLConnection h = DiscBridge.activeConnection(holder.bridge);
                if (h != null) h.disconnect();
            }
        }
    }

    public void close() {
        closed = true;
        try { serverSocket.close(); } catch (IOException ignored) {}
        for (ClientConnection c : connections) closeConnection(c);
        for (Socket s : sockets) try { s.close(); } catch (IOException ignored) {}
        headerExecutor.shutdownNow();
        outputExecutor.shutdownNow();
    }
}
