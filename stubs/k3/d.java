/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the options of an
 * on-device translator: its source and target language.
 */
package k3;

public final class d {
  public final String a = "en";
  public final String b = "zh";
}
