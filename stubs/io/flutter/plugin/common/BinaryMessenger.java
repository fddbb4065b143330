/*
 * Stand-in for the Flutter embedding: the binary messenger between this side and Dart. Platform
 * code sends with send and registers the handler for a channel's incoming messages with
 * setMessageHandler; a null handler unregisters it.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message);

    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Receives one binary message and answers it through reply, possibly later. */
    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    /** The reply to a binary message; a null reply means that no handler answered. */
    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
