/*
 * Runs one HTTP/1.1 exchange over java.net's HttpURLConnection, with redirects left to the caller:
 * send opens the connection and writes the request, read reads the status and headers into
 * userResponse and keeps the body as a stream.
 */
package app.net.engine;

import app.common.PayloadHolder;
import app.net.NetClient;
import app.net.NetRequest;
import app.net.NetResponse;
import app.net.NetUrl;
import app.net.RouteInfo;
import app.net.pool.PooledConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RequestEngine {
    public final NetClient client;
    public final NetRequest userRequest;
    public final StreamLease streamLease;
    public final NetResponse priorResponse;
    public NetResponse userResponse;
    private int attempt;

    public RequestEngine(NetClient client, NetRequest userRequest, StreamLease streamLease, NetResponse priorResponse) {
        this.client = client;
        this.userRequest = userRequest;
        this.streamLease = streamLease != null ? streamLease : new StreamLease();
        this.priorResponse = priorResponse;
    }

    public void send() throws IOException {
        NetUrl url = userRequest.url;
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url.toString()).openConnection(Proxy.NO_PROXY);
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(client.connectTimeoutMillis);
            connection.setReadTimeout(client.readTimeoutMillis);
            connection.setRequestMethod(userRequest.method);
            for (int i = 0; i < userRequest.headers.size(); i += 2) {
                String name = userRequest.headers.get(i);
                // HttpURLConnection frames the body itself from the mode chosen below.
                if (!name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Transfer-Encoding")) {
                    connection.setRequestProperty(name, userRequest.headers.get(i + 1));
                }
            }
            synchronized (streamLease) {
                streamLease.connection = new PooledConnection(connection, new RouteInfo(Proxy.NO_PROXY, url.host, url.port));
            }
            connection.connect();
        } catch (ConnectException | UnknownHostException e) {
            throw new RouteFailure(e);
        }
        PayloadHolder body = userRequest.body;
        if (body != null) {
            byte[] bytes = (byte[]) body.payload;
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
        }
    }

    public void read() throws IOException {
        HttpURLConnection connection = streamLease.connection.connection;
        int code = connection.getResponseCode();
        if (code == -1) {
            throw new IOException("Invalid HTTP response");
        }
        List<String> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                headers.add(entry.getKey());
                headers.add(value);
            }
        }
        InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (body == null) {
            body = new ByteArrayInputStream(new byte[0]);
        }
        userResponse = new NetResponse(userRequest, code, connection.getResponseMessage(), headers, body, priorResponse);
    }

    /**
     * A new engine for the same request when the failure may pass on a second try (a refused
     * connection once, or a stream reset before any response); null when it can't.
     */
    public RequestEngine retryAfter(IOException error) {
        streamLease.release(true, false, true);
        boolean recoverable = !(error instanceof InterruptedIOException) && !(error instanceof UnknownHostException)
                && userResponse == null && userRequest.body == null;
        if (!recoverable || attempt >= 1) {
            return null;
        }
        RequestEngine next = new RequestEngine(client, userRequest, null, priorResponse);
        next.attempt = attempt + 1;
        return next;
    }

    /** Ends this engine's use of the stream and hands the lease back to the caller. */
    public StreamLease close() {
        return streamLease;
    }

    /** Whether a request to url would go to the same scheme, host and port as this one. */
    public boolean reusesConnection(NetUrl url) {
        NetUrl current = userRequest.url;
        return current.scheme.equals(url.scheme) && current.host.equals(url.host) && current.port == url.port;
    }
}
