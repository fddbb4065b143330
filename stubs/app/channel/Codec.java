/*
 * Stand-in for the Flutter embedding: the method codec. A call is its name and arguments; a reply
 * envelope is 0 and the result, or 1 and the error's code, message and details. b and
 * encodeSuccess, d and encodeError are the same codings under two names.
 */
package app.channel;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public final class Codec {
    public static final Codec INSTANCE = new Codec();

    private final d4.r_2 values = d4.r_2.a;

    public ByteBuffer encodeSuccess(Object result) {
        return values.encode(0, result);
    }

    public ByteBuffer encodeError(String code, String message, Object details) {
        return values.encode(1, code, message, details);
    }

    public ByteBuffer b(Object result) {
        return encodeSuccess(result);
    }

    public ByteBuffer d(String code, String message, Object details) {
        return encodeError(code, message, details);
    }

    public ByteBuffer encodeMethodCall(d4.l_2 call) {
        return values.encode(call.a, call.b);
    }

    public d4.l_2 decodeMethodCall(ByteBuffer message) {
        message.rewind();
        Object method = values.read(message);
        Object arguments = values.read(message);
        if (!(method instanceof String) || message.hasRemaining()) {
            throw new IllegalArgumentException("Method call corrupted");
        }
        return new d4.l_2((String) method, arguments);
    }

    /** Gives [0, result] or [1, code, message, details]. */
    public List<Object> decodeEnvelope(ByteBuffer envelope) {
        envelope.rewind();
        Object kind = values.read(envelope);
        if (Integer.valueOf(0).equals(kind)) {
            return Arrays.asList(0, values.read(envelope));
        }
        if (Integer.valueOf(1).equals(kind)) {
            return Arrays.asList(1, values.read(envelope), values.read(envelope), values.read(envelope));
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }
}
