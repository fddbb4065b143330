/*
 * Stand-in for the Flutter embedding: handles the method calls that arrive on one method channel.
 */
package d4;

public interface m_2 {
    void h(l_2 call, c4.m_2 result);
}
