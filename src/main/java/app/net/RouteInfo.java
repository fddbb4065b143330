/*
 * The route a connection took: the proxy (DIRECT when none) and the target host and port.
 */
package app.net;

import java.net.Proxy;

public final class RouteInfo {
    public final Proxy proxy;
    public final String host;
    public final int port;

    public RouteInfo(Proxy proxy, String host, int port) {
        this.proxy = proxy;
        this.host = host;
        this.port = port;
    }
}
