/*
 * Stand-in for the Flutter embedding: runs the Dart side and hands its messenger, j, to the
 * channels; messages sent through it go through j.
 */
package u3;

import java.nio.ByteBuffer;

import app.runtime.kc;

public final class b_2 implements d4.f_2 {
    public final kc j = new kc();

    @Override
    public void a(String channel, ByteBuffer message, g_2 reply) {
        j.a(channel, message, reply);
    }

    @Override
    public void b(String channel, d4.f_2.BinaryHandler handler) {
        j.b(channel, handler);
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        j.send(channel, message);
    }
}
