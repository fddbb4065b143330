/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * error of an encoder that has no rule for a value.
 */
package w2;

public class b_2 extends RuntimeException {
  public b_2(String message) { super(message); }
}
