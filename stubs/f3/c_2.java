/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the close guard of
 * a translator: it holds the close action that runs once the translator is closed or lost.
 */
package f3;

public final class c_2 extends java.lang.ref.PhantomReference<Object> {
  public final Runnable a;

  public c_2(Object target, a_2 queue, Runnable closeAction, m2.tf tracker) {
    super(target, queue);
    this.a = closeAction;
  }
}
