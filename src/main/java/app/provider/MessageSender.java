/*
 * Provides a new object on each get().
 */
package app.provider;

public interface MessageSender {
    Object get();
}
