/*
 * Settings shared by the calls made through it: the dispatcher that tracks running calls,
 * interceptors (none are supported), the authenticator, redirect rules and timeouts.
 */
package app.net;

import app.dispatch.MultiTypeWrapper;

import java.util.ArrayList;
import java.util.List;

public final class NetClient {
    public final MultiTypeWrapper dispatcher;
    public final List<Object> interceptors = new ArrayList<>();
    /** Answers 401/407 challenges; the plain value makes no follow-up. */
    public final Object authenticator = new Object();
    public boolean followRedirects = true;
    public boolean followSslRedirects = true;
    public int connectTimeoutMillis = 10_000;
    public int readTimeoutMillis = 10_000;

    public NetClient(MultiTypeWrapper dispatcher) {
        this.dispatcher = dispatcher;
    }
}
