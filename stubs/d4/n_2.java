/*
 * Stand-in for the Flutter embedding: the method call reply under its second name; it is the same
 * thing as c4.m_2.
 */
package d4;

public interface n_2 extends c4.m_2 {
}
