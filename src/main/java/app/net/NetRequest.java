/*
 * An immutable HTTP request: method, URL, headers in order and an optional body.
 */
package app.net;

import app.common.PayloadHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Made only through NetRequestBuilder, whose package-private fields the constructor reads.
 */
public final class NetRequest {
    public final String method;
    public final NetUrl url;
    /** Alternating header names and values. */
    public final List<String> headers;
    public final PayloadHolder body;

    NetRequest(NetRequestBuilder builder) {
        this.method = builder.method;
        this.url = builder.url;
        // Copies the builder's header list, so later builder changes don't alter this request; url
        // and body are shared references.
        this.headers = new ArrayList<>(builder.headers);
        this.body = builder.body;
    }

    public String header(String name) {
        // Steps two at a time over the names; the first match wins, compared ignoring case, and
        // null means the header is absent.
        for (int i = 0; i < headers.size(); i += 2) {
            if (headers.get(i).equalsIgnoreCase(name)) {
                return headers.get(i + 1);
            }
        }
        return null;
    }

    /**
     * Gives a builder preloaded with this request's values, for making a changed copy while this
     * request stays as it is.
     */
    public NetRequestBuilder newBuilder() {
        NetRequestBuilder builder = new NetRequestBuilder();
        builder.method = method;
        builder.url = url;
        builder.headers.addAll(headers);
        builder.body = body;
        return builder;
    }
}
