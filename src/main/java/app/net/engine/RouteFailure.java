/*
 * A connection to the route failed; lastError is the error of the last attempt.
 */
package app.net.engine;

import java.io.IOException;

public final class RouteFailure extends IOException {
    public final IOException lastError;

    public RouteFailure(IOException lastError) {
        super(lastError);
        this.lastError = lastError;
    }
}
