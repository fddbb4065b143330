/*
 * The key-event responder that waits for the framework's answer: respond passes on whether the
 * framework handled the key.
 */
package app.compat;

public interface ThreadRecord {
    void respond(boolean handled);
}
