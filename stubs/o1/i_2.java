/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * body of a transport upload, a JSON object.
 */
package o1;

import java.util.LinkedHashMap;

public class i_2 extends LinkedHashMap<String, Object> {}
