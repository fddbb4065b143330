/*
 * Stand-in for the Flutter embedding: the message codec shared by the channels, INSTANCE. It
 * writes null, booleans, integers, longs, doubles, strings, byte arrays, lists and maps, each as a
 * type byte followed by its value in little-endian order; a length is a four-byte count. Other
 * numbers are written as doubles, and any other value is refused.
 */
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes and decodes channel values in a simpler layout than the Flutter codec, so the bytes
 * differ from the real engine's. Every size is a fixed four-byte count, where Flutter writes sizes
 * below 254 as one byte. Doubles get no padding, where Flutter aligns them to eight bytes.
 */
public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6,
            STRING = 7, BYTES = 8, LIST = 12, MAP = 13;

    public ByteBuffer encode(Object... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object value : values) {
            writeValue(out, value);
        }
        byte[] bytes = out.toByteArray();
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes);
        buffer.rewind();
        return buffer;
    }

    public Object readValue(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        byte type = buffer.get();
        switch (type) {
            case NULL: return null;
            case TRUE: return Boolean.TRUE;
            case FALSE: return Boolean.FALSE;
            case INT: return buffer.getInt();
            case LONG: return buffer.getLong();
            case DOUBLE: return buffer.getDouble();
            case STRING: return new String(bytes(buffer), StandardCharsets.UTF_8);
            case BYTES: return bytes(buffer);
            case LIST: {
                int size = buffer.getInt();
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(readValue(buffer));
                return list;
            }
            case MAP: {
                int size = buffer.getInt();
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) map.put(readValue(buffer), readValue(buffer));
                return map;
            }
            default: throw new IllegalArgumentException("Message corrupted: type " + type);
        }
    }

    private static byte[] bytes(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return bytes;
    }

    private static void writeInt(ByteArrayOutputStream out, long value, int size) {
        for (int i = 0; i < size; i++) out.write((int) (value >>> (8 * i)));
    }

    private static void writeValue(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(NULL);
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.write(INT);
            writeInt(out, ((Number) value).intValue(), 4);
        } else if (value instanceof Long) {
            out.write(LONG);
            writeInt(out, (Long) value, 8);
        } else if (value instanceof Number) {
            out.write(DOUBLE);
            writeInt(out, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
        } else if (value instanceof CharSequence) {
            out.write(STRING);
            writeBytes(out, value.toString().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            out.write(BYTES);
            writeBytes(out, (byte[]) value);
        } else if (value instanceof List) {
            out.write(LIST);
            writeInt(out, ((List<?>) value).size(), 4);
            for (Object item : (List<?>) value) writeValue(out, item);
        } else if (value instanceof Map) {
            out.write(MAP);
            writeInt(out, ((Map<?, ?>) value).size(), 4);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            // Typed arrays such as int[] and double[] are refused here, unlike Flutter, which
            // writes them as their own types.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
        writeInt(out, bytes.length, 4);
        out.write(bytes, 0, bytes.length);
    }
}
