/*
 * Stand-in for the Flutter embedding: runs the Dart side and hands its messenger, dartMessenger,
 * to the channels; messages sent through it go through dartMessenger.
 */
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;

import io.flutter.plugin.common.BinaryMessenger;

public final class DartExecutor implements BinaryMessenger {
    public final DartMessenger dartMessenger = new DartMessenger();

    @Override
    public void send(String channel, ByteBuffer message, BinaryMessenger.BinaryReply reply) {
        dartMessenger.send(channel, message, reply);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessenger.BinaryMessageHandler handler) {
        dartMessenger.setMessageHandler(channel, handler);
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        dartMessenger.send(channel, message);
    }
}
