/*
 * Passes a delivered result to client.i.a. On cancellation it passes the constant z1.a_2.j there
 * instead and returns true to report the cancel as handled.
 */
package app.compat;

public final class ResultHandler extends BaseHandler {
    public final com.google.android.gms.common.internal.a_2 client;

    public ResultHandler(com.google.android.gms.common.internal.a_2 client, int statusCode) {
        super(client, statusCode, null);
        this.client = client;
    }

    @Override
    public final void handleResult(z1.a_2 result) {
        client.i.a(result);
        System.currentTimeMillis();
    }

    @Override
    public final boolean onCancelled() {
        client.i.a(z1.a_2.j);
        return true;
    }
}
