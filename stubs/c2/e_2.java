/*
 * Stand-in for the ML Kit runtime (not served by any registry here): a language pair
 * (a source, b target) that a translator's events are logged with.
 */
package c2;

public final class e_2 {
  public String a;
  public String b;
}
