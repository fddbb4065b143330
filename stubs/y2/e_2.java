/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): a
 * JSON writer: e writes a value (maps, collections, arrays, strings, numbers, booleans, null) to
 * the writer b, g finishes the document.
 */
package y2;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class e_2 {
  public final Writer b;
  private final boolean ignoreNulls;

  /**
   * The encoder maps and the fallback are ignored in this stub, so only the built-in kinds handled
   * in e are written; the runtime's writer uses those encoders for other types.
   */
  public e_2(Writer writer, Map<Class<?>, Object> objectEncoders, Map<Class<?>, Object> valueEncoders,
      Object fallback, boolean ignoreNulls) {
    this.b = writer;
    this.ignoreNulls = ignoreNulls;
  }

  public e_2 e(Object value) throws IOException {
    if (value == null) {
      b.write("null");
    } else if (value instanceof Map) {
      b.write('{');
      boolean first = true;
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        if (entry.getValue() == null && ignoreNulls) continue;
        if (!first) b.write(',');
        first = false;
        string(String.valueOf(entry.getKey()));
        b.write(':');
        e(entry.getValue());
      }
      b.write('}');
    } else if (value instanceof Collection || value.getClass().isArray()) {
      Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : null;
      int n = items != null ? items.length : Array.getLength(value);
      b.write('[');
      for (int k = 0; k < n; k++) {
        if (k > 0) b.write(',');
        e(items != null ? items[k] : Array.get(value, k));
      }
      b.write(']');
    } else if (value instanceof Number || value instanceof Boolean) {
      b.write(String.valueOf(value));
    } else if (value instanceof CharSequence || value instanceof Enum) {
      string(value.toString());
    } else {
      throw new w2.b_2("No encoder for " + value.getClass());
    }
    return this;
  }

  private void string(String s) throws IOException {
    b.write(org.json.JSONObject.quote(s));
  }

  public void g() throws IOException {
    b.flush();
  }
}
