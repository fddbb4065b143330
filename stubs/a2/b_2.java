/*
 * Stand-in for the Flutter embedding, two things under one name. Built with a channel, it decodes
 * the calls that arrive on the channel, h, and hands each to the channel's handler with a
 * ReplyHandler that encodes the answer; a handler that throws answers with an error. Built with a
 * text view, h is the view's emoji helper.
 */
package a2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;

import app.flutter.ReplyHandler;

public final class b_2 implements d4.f_2.BinaryHandler {
    public final Object h;
    private final d4.m_2 handler;

    public b_2(d4.o_2 channel, d4.m_2 handler) {
        this.h = channel;
        this.handler = handler;
    }

    public b_2(android.widget.TextView view) {
        this.h = new l0.h_2(view);
        this.handler = null;
    }

    @Override
    public void onMessage(ByteBuffer message, u3.g_2 reply) {
        d4.o_2 channel = (d4.o_2) h;
        ReplyHandler result = new ReplyHandler(1, this, reply);
        try {
            handler.h(channel.c.decodeMethodCall(message), result);
        } catch (RuntimeException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            reply.a(channel.c.encodeError("error", e.getMessage(), trace.toString()));
        }
    }
}
