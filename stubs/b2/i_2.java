/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the close action of
 * a translator's guard (kind 7): it closes the translator.
 */
package b2;

public final class i_2 implements Runnable {
  public final int a;
  public final Object b;

  public i_2(int kind, Object target) { this.a = kind; this.b = target; }

  @Override
  public void run() {
    ((l3.b_2) b).close();
  }
}
