/*
 * Stand-in for the HTTP runtime's header builder (not served by any registry here): a holds
 * names and values alternately.
 */
package n0;

import java.util.ArrayList;

public final class k_2 {
  public final ArrayList<String> a;

  public k_2(int kind) { this.a = new ArrayList<>(20); }
}
