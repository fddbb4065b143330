/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): a
 * parsed JSON element; a() reads it as an object, d() as a string.
 */
package p2;

public class d0_2 {
  public final Object value;

  public d0_2(Object value) { this.value = value; }

  public app.runtime.g0 a() {
    if (this instanceof app.runtime.g0) return (app.runtime.g0) this;
    throw new IllegalStateException("Not a JSON Object: " + value);
  }

  public String d() {
    if (value instanceof String) return (String) value;
    if (value instanceof Number || value instanceof Boolean) return String.valueOf(value);
    throw new IllegalStateException("Not a JSON primitive: " + value);
  }
}
