/*
 * Sends messages on named channels and registers their handlers.
 */
package app.messaging;

import app.support.Token;

import java.nio.ByteBuffer;

/**
 * Each blocking send has an async variant that takes no reply callback or queue token.
 */
public interface BufferSender {
    void sendBuffer(String channel, ByteBuffer byteBuffer, ReplyCallback reply);

    void sendBufferAsync(String channel, ByteBuffer byteBuffer);

    void sendMessage(String channel, MessageHandler handler, Token queue);

    void sendMessageAsync(String channel, MessageHandler handler);

    /**
     * Makes the queue token that sendMessage takes, so a handler runs on the chosen queue.
     */
    Token createResponse(QueueOptions options);
}
