/*
 * Stand-in for the Flutter embedding (not served by any registry here): the reply that a method
 * call handler answers exactly once, with a value, an error or "not implemented".
 */
package c4;

public interface m_2 {
    void c(Object result);

    void e(String code, String message, Object details);

    void d();
}
