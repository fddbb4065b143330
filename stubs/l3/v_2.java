/*
 * Stand-in for the ML Kit runtime (not served by any registry here): what a translator's
 * event logger is made with: a the log tag, b whether events are logged.
 */
package l3;

public final class v_2 {
  public final String a = "MLKit";
  public final boolean b = true;
}
