/*
 * Handles messages that arrive on a channel.
 */
package app.messaging;

public interface MessageHandler {
}
