/*
 * Stand-in for the Flutter embedding: the basic message channel, of which only its Reply is used
 * here; a Reply receives the decoded reply to a message that this side sent.
 */
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    public interface Reply<T> {
        void reply(T reply);
    }
}
