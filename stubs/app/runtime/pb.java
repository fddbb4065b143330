/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the details of a
 * logged event: a the event.
 */
package app.runtime;

public final class pb {
  public final p2.a0_2 a;

  public pb(p2.a0_2 event) { this.a = event; }
}
