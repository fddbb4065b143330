/*
 * Stand-in for the Flutter embedding: a method channel over messenger a under name. b sets the
 * handler of the calls that arrive (null removes it), and a calls a method on the Dart side,
 * handing its reply to callback when one is given.
 */
package d4;

import java.nio.ByteBuffer;
import java.util.List;

public class o_2 {
    public final f_2 a;
    public final String name;
    public final app.channel.Codec c = app.channel.Codec.INSTANCE;

    public o_2(f_2 messenger, String name) {
        this.a = messenger;
        this.name = name;
    }

    public final void b(m_2 handler) {
        a.b(name, handler == null ? null : new a2.b_2(this, handler));
    }

    public final void a(String method, Object arguments, c4.m_2 callback) {
        a.a(name, c.encodeMethodCall(new l_2(method, arguments)), callback == null ? null : reply -> {
            if (reply == null) {
                callback.d();
                return;
            }
            List<Object> envelope = c.decodeEnvelope(reply);
            if (Integer.valueOf(0).equals(envelope.get(0))) {
                callback.c(envelope.get(1));
            } else {
                callback.e((String) envelope.get(1), (String) envelope.get(2), envelope.get(3));
            }
        });
    }

    /** The same as a; some callers name it send. */
    public final void send(String method, Object arguments, c4.m_2 callback) {
        a(method, arguments, callback);
    }
}
