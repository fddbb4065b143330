/*
 * Stand-in for the ML Kit runtime (not served by any registry here): a
 * translate model, named by its language tag c.
 */
package k3;

public class b_2 {
  public static final Object d_2 = new Object();
  public final String c;

  public b_2(String language) { this.c = language; }
}
