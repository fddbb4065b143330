/*
 * Stand-in for the Flutter embedding: receives the decoded reply to a message that this side sent.
 */
package k4;

public interface d {
    void q(Object message);
}
