/*
 * Stand-in for the ML Kit runtime (not served by any registry here): an on-device
 * translator. f holds its translator instance until it is closed, g its event logger, j its close
 * guard. c translates a text on its executor;
 * an InferenceCallback logs each translation's outcome.
 */
package l3;

import app.tasks.PendingTask;
import com.google.mlkit.nl.translate.internal.TranslateJni;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class b_2 {
  public final AtomicReference<TranslateJni> f;
  public final c2.b_2 g;
  public f3.c_2 j;
  private final Executor executor;
  private final Object lock;

  public b_2(TranslateJni jni, c2.b_2 logger, Executor executor, Object lock) {
    this.f = new AtomicReference<>(jni);
    this.g = logger;
    this.executor = executor;
    this.lock = lock;
  }

  public PendingTask c(String text) {
    TranslateJni jni = f.get();
    if (jni == null) {
      throw new IllegalStateException("Translator has been closed");
    }
    PendingTask task = new PendingTask();
    task.listenerQueue.enqueue(new app.translation.InferenceCallback(this, text, false, android.os.SystemClock.elapsedRealtime()));
    executor.execute(() -> {
      try {
        String result;
        synchronized (lock) {
          result = jni.a(text);
        }
        task.setResult(result);
      } catch (RuntimeException e) {
        task.setException(e);
      }
    });
    return task;
  }

  /** Gives the translator instance back; a second close does nothing. */
  public void close() {
    TranslateJni jni = f.getAndSet(null);
    if (jni != null) {
      ((AtomicInteger) jni.b).decrementAndGet();
    }
  }
}
