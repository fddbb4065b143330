/*
 * An absolute http or https URL split into scheme, host, port and the path with its query.
 */
package app.net;

public final class NetUrl {
    public final String scheme;
    public final String host;
    public final int port;
    public final String pathAndQuery;

    public NetUrl(String scheme, String host, int port, String pathAndQuery) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.pathAndQuery = pathAndQuery;
    }

    /** Parses an absolute URL, or returns null when it isn't an http(s) URL. */
    public static NetUrl parse(String text) {
        NetUrlBuilder builder = new NetUrlBuilder();
        return builder.parse(null, text) == 1 ? builder.build() : null;
    }

    public static int defaultPort(String scheme) {
        return scheme.equals("https") ? 443 : 80;
    }

    @Override
    public String toString() {
        String authority = host.indexOf(':') >= 0 ? "[" + host + "]" : host;
        String portPart = port == defaultPort(scheme) ? "" : ":" + port;
        return scheme + "://" + authority + portPart + pathAndQuery;
    }
}
