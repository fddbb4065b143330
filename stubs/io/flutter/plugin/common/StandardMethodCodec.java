/*
 * Stand-in for the Flutter embedding: the method codec. A call is its name and arguments; a reply
 * envelope is 0 and the result, or 1 and the error's code, message and details.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private final StandardMessageCodec values = StandardMessageCodec.INSTANCE;

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return values.encode(0, result);
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return values.encode(1, code, message, details);
    }

    public ByteBuffer encodeMethodCall(MethodCall call) {
        return values.encode(call.method, call.arguments);
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        message.rewind();
        Object method = values.readValue(message);
        Object arguments = values.readValue(message);
        if (!(method instanceof String) || message.hasRemaining()) {
            throw new IllegalArgumentException("Method call corrupted");
        }
        return new MethodCall((String) method, arguments);
    }

    /** Gives [0, result] or [1, code, message, details]. */
    public List<Object> decodeEnvelope(ByteBuffer envelope) {
        envelope.rewind();
        Object kind = values.readValue(envelope);
        if (Integer.valueOf(0).equals(kind)) {
            return Arrays.asList(0, values.readValue(envelope));
        }
        if (Integer.valueOf(1).equals(kind)) {
            return Arrays.asList(1, values.readValue(envelope), values.readValue(envelope), values.readValue(envelope));
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }
}
