/*
 * Stand-in for the Flutter embedding: sends a binary message to the Dart side on a named channel.
 */
package app.channel;

import java.nio.ByteBuffer;

public interface Messenger {
    void send(String channel, ByteBuffer message);
}
