/*
 * Resolves a URL string, absolute or relative to a base URL, into a NetUrl. parse returns 1 on
 * success and 0 when the input can't be resolved.
 */
package app.net;

import java.net.URI;

public final class NetUrlBuilder {
    private NetUrl result;

    /**
     * Trims the input, then parses it as an absolute URI when base is null or resolves it against
     * base's string form. Any exception from parsing or resolving, including a null input, returns
     * 0 and leaves result as it was.
     */
    public int parse(NetUrl base, String input) {
        try {
            URI uri = base == null ? new URI(input.trim()) : new URI(base.toString()).resolve(input.trim());
            String scheme = uri.getScheme();
            // Relative input with no base has no scheme, and a URI such as "mailto:x@y" has no
            // host, so both return 0.
            if (scheme == null || uri.getHost() == null) {
                return 0;
            }
            scheme = scheme.toLowerCase();
            if (!scheme.equals("http") && !scheme.equals("https")) {
                return 0;
            }
            String host = uri.getHost();
            // Strips IPv6 brackets, so "[::1]" becomes "::1".
            if (host.startsWith("[") && host.endsWith("]")) {
                host = host.substring(1, host.length() - 1);
            }
            // getPort gives -1 when the URI names no port, so the scheme's default from
            // NetUrl.defaultPort is used instead.
            int port = uri.getPort() == -1 ? NetUrl.defaultPort(scheme) : uri.getPort();
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path = path + "?" + uri.getRawQuery();
            }
            result = new NetUrl(scheme, host, port, path);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the result of the last successful parse, or null if none has succeeded; a failed
     * parse does not clear it.
     */
    public NetUrl build() {
        return result;
    }
}
