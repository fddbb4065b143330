/*
 * Stand-in for a protobuf runtime helper (not served by any registry here): j joins a text and a
 * number.
 */
package androidx.datastore.preferences.protobuf;

public final class f_2 {
  public static String j(String text, int value) { return text + value; }
}
