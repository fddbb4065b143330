/*
 * Stand-in for the Flutter embedding (not served by any registry here): the reply that a method
 * call handler answers exactly once, with a value, an error or "not implemented".
 */
package c4;

public interface m_2 {
    void c(Object result);

    void e(String code, String message, Object details);

    void d();

    /** The same as c, under the name that some callers use. */
    default void success(Object result) {
        c(result);
    }

    /** The same as e, under the name that some callers use. */
    default void error(String code, String message, Object details) {
        e(code, message, details);
    }
}
