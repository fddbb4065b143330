/*
 * Where ObjectHolder forwards channel messages and handler registrations.
 */
package app.engine;

import app.messaging.MessageHandler;
import app.messaging.QueueOptions;
import app.messaging.ReplyCallback;
import app.support.Token;

import java.nio.ByteBuffer;

/**
 * Takes the same calls as BufferSender's sendBuffer, sendMessage and createResponse, without the
 * async variants.
 */
public interface Sink {
    void sendBuffer(String channel, ByteBuffer byteBuffer, ReplyCallback reply);

    void sendMessage(String channel, MessageHandler handler, Token queue);

    /**
     * Gives a Token of the kind that sendMessage takes as its queue.
     */
    Token createResponse(QueueOptions options);
}
