/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the
 * SDK's checked error with its numeric code f.
 */
package b3;

public class a_2 extends Exception {
  public final int f;

  public a_2(String message, int code) { super(message); this.f = code; }

  public a_2(String message, int code, Throwable cause) { super(message, cause); this.f = code; }
}
