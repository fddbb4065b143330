/*
 * An HTTP response: status, headers and the body stream, which the caller reads and closes.
 */
package app.net;

import java.io.InputStream;
import java.util.List;

public final class NetResponse {
    public final NetRequest request;
    public final int code;
    public final String message;
    /** Alternating header names and values. */
    public final List<String> headers;
    public final InputStream body;
    public final NetResponse priorResponse;

    public NetResponse(NetRequest request, int code, String message, List<String> headers, InputStream body,
            NetResponse priorResponse) {
        this.request = request;
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
        this.priorResponse = priorResponse;
    }

    public String header(String name) {
        for (int i = 0; i < headers.size(); i += 2) {
            if (headers.get(i).equalsIgnoreCase(name)) {
                return headers.get(i + 1);
            }
        }
        return null;
    }

    /** The Content-Length header, or -1 when absent or not a number. */
    public long contentLength() {
        String value = header("Content-Length");
        try {
            return value == null ? -1L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }
}
