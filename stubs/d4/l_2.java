/*
 * Stand-in for the Flutter embedding: one method call, its name in a and its arguments in b. The
 * method a(key) reads one argument from a map or a JSON object, and gives null for any other
 * arguments.
 */
package d4;

import java.util.Map;

import org.json.JSONObject;

public final class l_2 {
    public final String a;
    public final Object b;

    public l_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    public final Object a(String key) {
        if (b instanceof Map) {
            return ((Map<?, ?>) b).get(key);
        }
        if (b instanceof JSONObject) {
            return ((JSONObject) b).opt(key);
        }
        return null;
    }
}
