/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): its
 * null check.
 */
package m2;

public final class ja {
  public static <T> T a(T value, Object message) {
    if (value == null) throw new NullPointerException(String.valueOf(message));
    return value;
  }
}
