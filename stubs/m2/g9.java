/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): its
 * JSON parser, giving a tree of p2.d0_2 elements (objects as app.runtime.g0).
 */
package m2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class g9 {
  public static p2.d0_2 b(String json) {
    try {
      return element(new JSONTokener(json).nextValue());
    } catch (JSONException e) {
      throw new p2.i0_2(e.getMessage());
    }
  }

  private static p2.d0_2 element(Object value) throws JSONException {
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      app.runtime.g0 result = new app.runtime.g0();
      for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        result.f.put(key, element(object.get(key)));
      }
      return result;
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      java.util.List<p2.d0_2> items = new java.util.ArrayList<>();
      for (int i = 0; i < array.length(); i++) items.add(element(array.get(i)));
      return new p2.d0_2(items);
    }
    return new p2.d0_2(value == JSONObject.NULL ? null : value);
  }
}
