/*
 * Stand-in for the Flutter embedding: the event channel, which streams events from this side to
 * one Dart listener over messenger under name, coded by codec. setStreamHandler registers an
 * IncomingStreamRequestHandler for the stream handler: activeSink holds its current
 * EventSinkImplementation, the sink of one listener. hasEnded tells whether that listener's
 * stream was closed; events reach the Dart side only while the sink is still the handler's
 * current one.
 */
package io.flutter.plugin.common;

import app.diagnostics.NetworkMonitor;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class EventChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final StandardMethodCodec codec;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
        this.codec = StandardMethodCodec.INSTANCE;
    }

    /** A null handler unregisters the channel. */
    public void setStreamHandler(NetworkMonitor handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingStreamRequestHandler(handler, this));
    }

    public static final class IncomingStreamRequestHandler implements BinaryMessenger.BinaryMessageHandler {
        public final NetworkMonitor handler;
        public final AtomicReference<EventSinkImplementation> activeSink = new AtomicReference<>();
        public final EventChannel channel;

        IncomingStreamRequestHandler(NetworkMonitor handler, EventChannel channel) {
            this.handler = handler;
            this.channel = channel;
        }

        /**
         * "listen" makes a new EventSinkImplementation current, cancelling an earlier one first;
         * "cancel" drops the current one. Any other method gets a null reply.
         */
        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            StandardMethodCodec codec = channel.codec;
            String method = codec.decodeMethodCall(message).method;
            if ("listen".equals(method)) {
                EventSinkImplementation listener = new EventSinkImplementation(this);
                if (activeSink.getAndSet(listener) != null) {
                    try {
                        handler.stopObserving();
                    } catch (RuntimeException ignored) {
                    }
                }
                try {
                    handler.startObserving(listener);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    activeSink.set(null);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else if ("cancel".equals(method)) {
                if (activeSink.getAndSet(null) == null) {
                    reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                    return;
                }
                try {
                    handler.stopObserving();
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else {
                reply.reply(null);
            }
        }

        /** The sink of one listener; requestHandler is the handler that made it. */
        public static final class EventSinkImplementation {
            public final IncomingStreamRequestHandler requestHandler;
            public final AtomicBoolean hasEnded = new AtomicBoolean();

            EventSinkImplementation(IncomingStreamRequestHandler requestHandler) {
                this.requestHandler = requestHandler;
            }
        }
    }
}
