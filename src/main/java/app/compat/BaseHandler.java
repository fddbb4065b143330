/*
 * A result delivery for client, with its status code and extra: a subclass handles a delivered
 * result and a cancellation, and reports whether the cancellation was handled.
 */
package app.compat;

public abstract class BaseHandler {
    public final Object client;
    public final int statusCode;
    public final Object extra;

    public BaseHandler(Object client, int statusCode, Object extra) {
        this.client = client;
        this.statusCode = statusCode;
        this.extra = extra;
    }

    public abstract void handleResult(z1.a_2 result);

    public abstract boolean onCancelled();
}
