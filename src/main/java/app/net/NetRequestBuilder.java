/*
 * Builds a NetRequest; header replaces any earlier values of the same name.
 */
package app.net;

import app.common.PayloadHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts as a GET with no headers or body; only url must be set before build.
 */
public final class NetRequestBuilder {
    public NetUrl url;
    String method = "GET";
    final List<String> headers = new ArrayList<>();
    PayloadHolder body;

    public NetRequestBuilder header(String name, String value) {
        // Removing first keeps at most one value per name, compared ignoring case:
        // header("Accept", "a") then header("accept", "b") leaves only accept: b.
        removeHeader(name);
        headers.add(name);
        headers.add(value);
        return this;
    }

    public NetRequestBuilder removeHeader(String name) {
        // Walks backward in name-value steps, so removing a pair doesn't shift the pairs still to
        // check; the value goes before the name so index i stays valid.
        for (int i = headers.size() - 2; i >= 0; i -= 2) {
            if (headers.get(i).equalsIgnoreCase(name)) {
                headers.remove(i + 1);
                headers.remove(i);
            }
        }
        return this;
    }

    public NetRequestBuilder method(String method, PayloadHolder body) {
        this.method = method;
        this.body = body;
        return this;
    }

    public NetRequest build() {
        // url is the only required field, since method already defaults to GET.
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        return new NetRequest(this);
    }
}
