/*
 * Options for the queue that a channel's handler runs on.
 */
package app.messaging;

public final class QueueOptions {
}
