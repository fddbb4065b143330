/*
 * Stand-in for the ML Kit / emoji runtime (not served by any registry here): the
 * process-wide emoji support: its lock a, the load callbacks b and the load state b().
 */
package j0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class j_2 {
  private static final j_2 INSTANCE = new j_2();
  public final ReentrantReadWriteLock a = new ReentrantReadWriteLock();
  public final Collection<Object> b = new ArrayList<>();
  public volatile int state = 1;

  public static j_2 a() { return INSTANCE; }

  public int b() { return state; }
}
