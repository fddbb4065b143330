/*
 * Stand-in for the Flutter embedding: the binary messenger between this side and Dart. Platform
 * code sends with a and registers the handler for a channel's incoming messages with b; a null
 * handler unregisters it.
 */
package d4;

import java.nio.ByteBuffer;

public interface f_2 extends app.channel.Messenger {
    void a(String channel, ByteBuffer message, u3.g_2 reply);

    void b(String channel, BinaryHandler handler);

    /** Receives one binary message and answers it through reply, possibly later. */
    interface BinaryHandler {
        void onMessage(ByteBuffer message, u3.g_2 reply);
    }
}
