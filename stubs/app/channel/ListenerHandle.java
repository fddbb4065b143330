/*
 * Stand-in for the Flutter embedding: the sink of one event channel listener. stream is the
 * channel's listen/cancel handler that made it; ended tells whether the stream was closed. Events
 * reach the Dart side only while this listener is still the handler's current one.
 */
package app.channel;

import app.compat.TranslatorClient;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ListenerHandle {
    public final TranslatorClient stream;
    public final AtomicBoolean ended = new AtomicBoolean();

    public ListenerHandle(TranslatorClient stream) {
        this.stream = stream;
    }
}
