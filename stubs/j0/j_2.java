/*
 * Stand-in for the emoji runtime (not served by any registry here): the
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

  public static j_2 a() { return INSTANCE; }

  /** Always 1, loaded: this stand-in has nothing to load. */
  public int b() { return 1; }
}
