/*
 * Answers the original-disc channel. "open" with a disc folder path and a session id opens the
 * folder with the native reader, starts a DiscClipServer for its clip segments and answers the
 * server's base URL; "close" ends the session it names. Both run in order on the single read
 * executor, the same thread every native read of the clip server runs on, and their replies go
 * back to the main thread.
 */
package com.zennetra.player;

import android.os.Handler;
import android.os.Looper;

import app.diagnostics.ClientConnection;
import app.diagnostics.DiscClipServer;
import app.diagnostics.DiscCommandTask;
import app.diagnostics.DispatchTask;
import app.flutter.KeyEventChannelHandler;
import app.translation.DiscBridgeHolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Bridge between the disc channel, the native disc reader and the loopback clip server. */
public final class DiscBridge {
    private static final String CHANNEL = "zennetra/disc";

    public final MethodChannel channel;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService readExecutor = Executors.newSingleThreadExecutor();
    /** Guards activeClient and activeConnection. */
    public final Object lock = new Object();
    /** The session the Dart side asked for last; set and cleared on the main thread. */
    public volatile String activeId;
    /** The session whose reader and server are open; changed on the read executor only. */
    public volatile String sessionId;
    public volatile long handle;
    public DiscClipServer server;
    public ClientConnection activeClient;
    /** The network connection a read of the active client is waiting on, when there is one. */
    public HttpURLConnection activeConnection;

    public DiscBridge(FlutterEngine engine) {
        channel = new MethodChannel(engine.dartExecutor.dartMessenger, CHANNEL);
        channel.setMethodCallHandler(new KeyEventChannelHandler(3, this));
    }

    /** Takes a call from the channel on the main thread and queues it on the read executor. */
    public static void dispatchRequest(DiscBridge bridge, MethodCall call, MethodChannel.Result result) {
        Object id = call.argument("sessionId");
        String sid = id instanceof String ? (String) id : null;
        if ("open".equals(call.method)) {
            bridge.activeId = sid;
        } else if ("close".equals(call.method)) {
            if (sid == null || sid.equals(bridge.activeId)) bridge.activeId = null;
        } else {
            result.notImplemented();
            return;
        }
        try {
            bridge.readExecutor.execute(new DispatchTask(bridge, call, sid, result, 0));
        } catch (RejectedExecutionException e) {
            result.error("disc", "原盘播放已关闭", null);
        }
    }

    /**
     * Runs one queued call on the read executor. A null call, as queued by destroy, closes the
     * current session without a reply. Opening closes any earlier session first.
     */
    public static void handleOperation(DiscBridge bridge, MethodCall call, String sid, MethodChannel.Result result) {
        if (call == null || "close".equals(call.method)) {
            if (sid == null || sid.equals(bridge.sessionId)) bridge.closeSession();
            if (result != null) bridge.mainHandler.post(new app.stream.DispatchTask(3, result, null));
            return;
        }
        bridge.closeSession();
        try {
            Object path = call.argument("path");
            prepareReader(bridge);
            long opened = NativeDiscReader.open(path instanceof String ? (String) path : null);
            bridge.handle = opened;
            bridge.sessionId = sid;
            DiscClipServer server = new DiscClipServer(
                    sid, Arrays.asList(NativeDiscReader.listClips(opened)), new DiscBridgeHolder(bridge, sid));
            bridge.server = server;
            String url = "http://127.0.0.1:" + server.serverSocket.getLocalPort() + server.basePath;
            bridge.mainHandler.post(new DiscCommandTask(result, url, 0));
        } catch (IOException | RuntimeException e) {
            bridge.closeSession();
            String message = e instanceof IOException && e.getMessage() != null ? e.getMessage() : "无法打开原盘";
            bridge.mainHandler.post(new DiscCommandTask(result, message, 1));
        }
    }

    /** Stops the server and releases the native reader; runs on the read executor. */
    public void closeSession() {
        DiscClipServer s = server;
        server = null;
        if (s != null) s.close();
        long h = handle;
        handle = 0L;
        sessionId = null;
        if (h != 0L) NativeDiscReader.close(h);
    }

    public void destroy() {
        channel.setMethodCallHandler(null);
        activeId = null;
        try {
            readExecutor.execute(new DispatchTask(this, null, null, null, 0));
        } catch (RejectedExecutionException ignored) {
        }
        readExecutor.shutdown();
    }

    public static void replyString(MethodChannel.Result result, String value) {
        result.success(value);
    }

    public static void notifyDisc(MethodChannel.Result result, String message) {
        result.error("disc", message, null);
    }

    public static void reply(MethodChannel.Result result, Object value) {
        result.success(value);
    }

    /** Tells the Dart side that the clip server of the current session stopped on a read failure. */
    public static void markOutputFailed(final DiscBridge bridge) {
        final String sid = bridge.activeId;
        bridge.mainHandler.post(new Runnable() {
            @Override public void run() {
                bridge.channel.invokeMethod("outputFailed", sid, null);
            }
        });
    }

    public static Object lock(DiscBridge bridge) {
        return bridge.lock;
    }

    public static ClientConnection activeClient(DiscBridge bridge) {
        return bridge.activeClient;
    }

    public static void setActiveClient(DiscBridge bridge, ClientConnection client) {
        bridge.activeClient = client;
    }

    public static HttpURLConnection activeConnection(DiscBridge bridge) {
        return bridge.activeConnection;
    }

    public static String sessionId(DiscBridge bridge) {
        return bridge.sessionId;
    }

    public static String getActiveId(DiscBridge bridge) {
        return bridge.activeId;
    }

    public static long readerHandle(DiscBridge bridge) {
        return bridge.handle;
    }

    public static long getNativeHandle(DiscBridge bridge) {
        return bridge.handle;
    }

    public static boolean isHandleOpen(long handle) {
        return handle != 0L;
    }

    public static ExecutorService getReadExecutor(DiscBridge bridge) {
        return bridge.readExecutor;
    }

    /** Loads the native reader before its first call. */
    public static void prepareReader(DiscBridge bridge) {
        NativeDiscReader.load();
    }

    public static void ensureReaderOpen(DiscBridge bridge) throws IOException {
        if (!NativeDiscReader.isOpen(bridge.handle)) throw new IOException("原盘会话已关闭");
    }

    public static long getNativeSize(DiscBridge bridge, long handle, String key) throws IOException {
        return NativeDiscReader.size(handle, key);
    }

    /** Reads length bytes of key at position; a read that ends early gives the bytes it got. */
    public static byte[] readNative(DiscBridge bridge, long handle, String key, long position, int length)
            throws IOException {
        byte[] buffer = new byte[length];
        int count = NativeDiscReader.read(handle, key, position, buffer, length);
        if (count < 0) return null;
        return count == length ? buffer : Arrays.copyOf(buffer, count);
    }
}
