/*
 * Stand-in for the Flutter embedding: a method channel over messenger under name.
 * setMethodCallHandler sets the handler of the calls that arrive (null removes it), and
 * invokeMethod calls a method on the Dart side, handing its reply to callback when one is given.
 */
package io.flutter.plugin.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.List;

import app.flutter.ReplyHandler;

public class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public final void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingMethodCallHandler(this, handler));
    }

    public final void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            List<Object> envelope = codec.decodeEnvelope(reply);
            if (Integer.valueOf(0).equals(envelope.get(0))) {
                callback.success(envelope.get(1));
            } else {
                callback.error((String) envelope.get(1), (String) envelope.get(2), envelope.get(3));
            }
        });
    }

    /** Handles the method calls that arrive on one method channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * The reply that a method call handler answers exactly once, with a value, an error or "not
     * implemented".
     */
    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    /**
     * Decodes the calls that arrive on channel and hands each to the channel's handler with a
     * ReplyHandler that encodes the answer; a handler that throws answers with an error.
     */
    public static final class IncomingMethodCallHandler implements BinaryMessenger.BinaryMessageHandler {
        public final MethodChannel channel;
        private final MethodCallHandler handler;

        public IncomingMethodCallHandler(MethodChannel channel, MethodCallHandler handler) {
            this.channel = channel;
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            ReplyHandler result = new ReplyHandler(1, this, reply);
            try {
                handler.onMethodCall(channel.codec.decodeMethodCall(message), result);
            } catch (RuntimeException e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                reply.reply(channel.codec.encodeErrorEnvelope("error", e.getMessage(), trace.toString()));
            }
        }
    }
}
