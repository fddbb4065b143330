/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the parts every
 * translator is made of: a its shared instances, b the logger's dependencies, c the model
 * tracker, d the supplier of its executor, e the lock its translations run under, f the factory
 * of its close guards.
 */
package l3;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class a_2 {
  /** The supplier a of the translators' executor. */
  public static final class ExecutorSupplier {
    public final Supplier<Executor> a;

    ExecutorSupplier(Supplier<Executor> supplier) { this.a = supplier; }
  }

  private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "translate");
    thread.setDaemon(true);
    return thread;
  });

  public final f3.f_2 a = new f3.f_2();
  public final v_2 b = new v_2();
  public final f_2 c = new f_2();
  public final ExecutorSupplier d = new ExecutorSupplier(() -> EXECUTOR);
  public final Object e = new Object();
  public final f3.b_2 f = new f3.b_2();
}
