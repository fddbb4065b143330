/*
 * Stand-in for the ML Kit runtime (not served by any registry here): tracks the use of
 * the translate models: k the interval its checks are made in, b the executor they run on, c how
 * long the last check took in nanoseconds.
 */
package app.runtime;

import java.util.concurrent.Executor;

public final class uh {
  public static final long k = 24L * 60 * 60 * 1000;
  public final Executor b = app.tasks.TaskDefaults.executor;
  public volatile long c;
}
