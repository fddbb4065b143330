/*
 * HTTP method rules used when following redirects.
 */
package app.util;

public final class RequestMethods {
    private RequestMethods() {
    }

    public static boolean mayHaveBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }
}
