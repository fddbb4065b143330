/*
 * Receives the reply to a sent message.
 */
package app.messaging;

public interface ReplyCallback {
}
