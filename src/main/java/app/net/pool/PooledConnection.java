/*
 * One open HTTP exchange over java.net's HttpURLConnection, with the route it took.
 */
package app.net.pool;

import app.net.RouteInfo;

import java.net.HttpURLConnection;

public final class PooledConnection {
    public final HttpURLConnection connection;
    public final RouteInfo route;

    public PooledConnection(HttpURLConnection connection, RouteInfo route) {
        this.connection = connection;
        this.route = route;
    }
}
