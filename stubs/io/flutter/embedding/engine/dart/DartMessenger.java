/*
 * Stand-in for the Flutter embedding: the messenger between this side and Dart. It keeps the
 * handler that each channel name has on this side and, for the program that plays the Dart side,
 * the handler that each channel name has there. A message with no handler on its channel is
 * answered with a null reply.
 */
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.HashMap;

import io.flutter.plugin.common.BinaryMessenger;

public final class DartMessenger implements BinaryMessenger {
    private final HashMap<String, BinaryMessenger.BinaryMessageHandler> handlers = new HashMap<>();
    private final HashMap<String, BinaryMessenger.BinaryMessageHandler> dartHandlers = new HashMap<>();

    /** Sends from this side to the Dart side. */
    @Override
    public void send(String channel, ByteBuffer message, BinaryMessenger.BinaryReply reply) {
        BinaryMessenger.BinaryMessageHandler handler;
        synchronized (this) {
            handler = dartHandlers.get(channel);
        }
        deliver(handler, message, reply);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessenger.BinaryMessageHandler handler) {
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
        send(channel, message, null);
    }

    /** Delivers a message that the Dart side sent to the handler that this side set on channel. */
    public void handleMessageFromDart(String channel, ByteBuffer message, BinaryMessenger.BinaryReply reply) {
        BinaryMessenger.BinaryMessageHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        deliver(handler, message, reply);
    }

    /** Sets the Dart side's handler for the messages this side sends on channel. */
    public void setDartHandler(String channel, BinaryMessenger.BinaryMessageHandler handler) {
        synchronized (this) {
            dartHandlers.put(channel, handler);
        }
    }

    private static void deliver(BinaryMessenger.BinaryMessageHandler handler, ByteBuffer message,
            BinaryMessenger.BinaryReply reply) {
        BinaryMessenger.BinaryReply answer = reply != null ? reply : ignored -> { };
        if (handler == null) {
            answer.reply(null);
            return;
        }
        if (message != null) {
            message.rewind();
        }
        handler.onMessage(message, answer);
    }
}
