/*
 * Stand-in for the Flutter embedding: the event channel, which streams events from this side to
 * one Dart listener, and its listen/cancel handler under one name. Built with a messenger, it is
 * the channel: target is the messenger, tag the channel name and link the codec. Built by
 * setStreamHandler, it is the handler: target is the stream handler, tag holds the current
 * ListenerHandle in an AtomicReference and link is the channel.
 */
package app.compat;

import app.channel.Codec;
import app.channel.ListenerHandle;
import app.diagnostics.NetworkMonitor;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public final class TranslatorClient implements d4.f_2.BinaryHandler {
    public final Object target;
    public final Object tag;
    public final Object link;

    /** The network channel is the only one built from a messenger alone. */
    public TranslatorClient(d4.f_2 messenger) {
        this(messenger, "zennetra/network", Codec.INSTANCE);
    }

    /** A translator's client: target is the service or context, tag its state or wall clock, link its options or uptime clock. */
    public TranslatorClient(Object service, Object state, Object options, int kind) {
        this(service, state, options);
    }

    private TranslatorClient(Object target, Object tag, Object link) {
        this.target = target;
        this.tag = tag;
        this.link = link;
    }

    /** A null handler unregisters the channel. */
    public void setStreamHandler(NetworkMonitor handler) {
        ((d4.f_2) target).b((String) tag, handler == null ? null
                : new TranslatorClient(handler, new AtomicReference<ListenerHandle>(), this));
    }

    /**
     * "listen" makes a new ListenerHandle current, cancelling an earlier one first; "cancel" drops
     * the current one. Any other method gets a null reply.
     */
    @Override
    public void onMessage(ByteBuffer message, u3.g_2 reply) {
        NetworkMonitor handler = (NetworkMonitor) target;
        AtomicReference<ListenerHandle> current = (AtomicReference<ListenerHandle>) tag;
        Codec codec = (Codec) ((TranslatorClient) link).link;
        String method = codec.decodeMethodCall(message).a;
        if ("listen".equals(method)) {
            ListenerHandle listener = new ListenerHandle(this);
            if (current.getAndSet(listener) != null) {
                try {
                    handler.stopObserving();
                } catch (RuntimeException ignored) {
                }
            }
            try {
                handler.startObserving(listener);
                reply.a(codec.encodeSuccess(null));
            } catch (RuntimeException e) {
                current.set(null);
                reply.a(codec.encodeError("error", e.getMessage(), null));
            }
        } else if ("cancel".equals(method)) {
            if (current.getAndSet(null) == null) {
                reply.a(codec.encodeError("error", "No active stream to cancel", null));
                return;
            }
            try {
                handler.stopObserving();
                reply.a(codec.encodeSuccess(null));
            } catch (RuntimeException e) {
                reply.a(codec.encodeError("error", e.getMessage(), null));
            }
        } else {
            reply.a(null);
        }
    }
}
