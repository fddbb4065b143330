/*
 * Stand-in for the player runtime's frame-rate hint (not served by any registry here): f records
 * the effective refresh rate that the host last requested.
 */
package k1;

public final class e_2 {
  public static volatile float rate;

  public static void f(float value) { rate = value; }
}
