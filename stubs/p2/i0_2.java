/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * error of malformed JSON.
 */
package p2;

public class i0_2 extends RuntimeException {
  public i0_2(String message) { super(message); }
}
