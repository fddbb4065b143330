/*
 * Stand-in for the Flutter embedding: the messenger between this side and Dart. It keeps the
 * handler that each channel name has on this side and, for the program that plays the Dart side,
 * the handler that each channel name has there. A message with no handler on its channel is
 * answered with a null reply.
 */
package app.runtime;

import java.nio.ByteBuffer;
import java.util.HashMap;

import d4.f_2;

public final class kc implements f_2 {
    private final HashMap<String, f_2.BinaryHandler> handlers = new HashMap<>();
    private final HashMap<String, f_2.BinaryHandler> dartHandlers = new HashMap<>();

    /** Sends from this side to the Dart side. */
    @Override
    public void a(String channel, ByteBuffer message, u3.g_2 reply) {
        f_2.BinaryHandler handler;
        synchronized (this) {
            handler = dartHandlers.get(channel);
        }
        deliver(handler, message, reply);
    }

    @Override
    public void b(String channel, f_2.BinaryHandler handler) {
        synchronized (this) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        a(channel, message, null);
    }

    /** Delivers a message that the Dart side sent to the handler that this side set on channel. */
    public void handleMessageFromDart(String channel, ByteBuffer message, u3.g_2 reply) {
        f_2.BinaryHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        deliver(handler, message, reply);
    }

    /** Sets the Dart side's handler for the messages this side sends on channel. */
    public void setDartHandler(String channel, f_2.BinaryHandler handler) {
        synchronized (this) {
            dartHandlers.put(channel, handler);
        }
    }

    private static void deliver(f_2.BinaryHandler handler, ByteBuffer message, u3.g_2 reply) {
        u3.g_2 answer = reply != null ? reply : ignored -> { };
        if (handler == null) {
            answer.a(null);
            return;
        }
        if (message != null) {
            message.rewind();
        }
        handler.onMessage(message, answer);
    }
}
