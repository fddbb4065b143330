/*
 * Stand-in for the Flutter embedding: joins a message and a value.
 */
package s3;

public final class p_2 {
    public static String a(String message, Object value) {
        return message + value;
    }
}
