/*
 * Holds one payload with a kind tag. As a request body it also carries the content type and the
 * byte length (-1 when unknown) that getResponseWithInterceptorChain turns into framing headers.
 */
package app.common;

import app.net.ContentType;

public final class PayloadHolder {
    public final Object payload;
    public final int kind;
    public Object contentType;
    public long contentLength = -1L;

    public PayloadHolder(Object payload, int kind) {
        this.payload = payload;
        this.kind = kind;
        if (payload instanceof byte[]) {
            contentLength = ((byte[]) payload).length;
        }
    }

    public PayloadHolder(ContentType contentType, byte[] bytes) {
        this(bytes, 0);
        this.contentType = contentType;
    }
}
