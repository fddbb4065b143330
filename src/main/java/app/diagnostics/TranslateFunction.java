/*
 * Applies one of two steps chosen by kind. Kind 0 treats target as a OfflineTranslator, records
 * the response map on it and returns the response unchanged. Any other kind treats target as the
 * text and the response as a language code. Anything but "en" yields a failed future with code
 * "not_english", while "en" builds an on-device translator, starts translating the text and
 * returns a CompletableFuture with a CompletionCallback attached.
 */
package app.diagnostics;

import com.google.mlkit.nl.translate.internal.TranslateJni;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import m2.tf;
import m2.xf;

import app.runtime.bc;
import app.runtime.dh;
import app.runtime.hg;
import app.runtime.pb;
import app.runtime.th;
import app.runtime.uh;

/** Translation callbacks: records a quota map, or translates English text to Chinese on device. */
public final class TranslateFunction implements Function {
    public final int kind;
    public final Object target;
    public TranslateFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    public Object apply(Object response) {
        switch (kind) {
            case 0: {
                OfflineTranslator s = (OfflineTranslator) target;
                // A response that is not a Map throws ClassCastException here.
                Map<?, ?> quota = (Map<?, ?>) response;
                s.putNetworkState(quota);
                return response;
            }
            default: {
                String text = (String) target;
                CompletableFuture future;
                // A null response also takes this branch, because the comparison is made on the
                // literal.
                if (!"en".equals((String) response)) {
                    future = LanguagePackManager.failedFuture(new PackException("not_english",
                            "目前仅支持英语简介翻译为中文"));
                } else {
                    // Creates an on-device English-to-Chinese translator that is closed once the translation completes.
                    k3.d options = new k3.d();
                    // Every part of the translator comes from the registered l3.a_2 factory: its
                    // dependencies, JNI instances, executor supplier, guard factory and model
                    // support.
                    l3.a_2 factory = (l3.a_2) app.core.AppContainer.getInstance().get(l3.a_2.class);
                    l3.v_2 dependencies = factory.b;
                    c2.e_2 languagePair = new c2.e_2();
                    languagePair.a = "en";
                    languagePair.b = "zh";
                    hg pairOptions = new hg(languagePair);
                    c2.b_2 eventLogger = new c2.b_2(dependencies.a, dependencies.b, pairOptions, 12);
                    f3.f_2 jniInstances = factory.a;
                    l3.b_2 translator = new l3.b_2((TranslateJni) jniInstances.c(options), eventLogger,
                            (Executor) factory.d.a.get(), factory.e);
                    f3.b_2 guardFactory = factory.f;
                    l3.f_2 modelSupport = factory.c;
                    b2.i_2 closeAction = new b2.i_2(7, translator);
                    f3.a_2 guardQueue = guardFactory.a;
                    tf guardTracker = xf.a();
                    translator.j = new f3.c_2(translator, guardQueue, closeAction, guardTracker);
                    ((AtomicInteger) ((TranslateJni) translator.f.get()).b).incrementAndGet();
                    c2.b_2 translatorLogger = translator.g;
                    p2.a0_2 createEvent = new p2.a0_2();
                    pb eventDetails = new pb(createEvent);
                    o1.k_2 logEntry = new o1.k_2();
                    logEntry.c = (hg) translatorLogger.i;
                    logEntry.b = eventDetails;
                    // A create event is logged on the translator's own logger, with its
                    // language-pair options, before the translation starts.
                    translatorLogger.P(logEntry, bc.ON_DEVICE_TRANSLATOR_CREATE);
                    uh modelTracker = modelSupport.a;
                    long interval = uh.k;
                    Date date = new Date(System.currentTimeMillis());
                    dh stopwatch = new dh();
                    stopwatch.c();
                    t2.g_2 completion = new t2.g_2();
                    th statsTask = new th(modelTracker, date, interval, stopwatch, completion);
                    Executor executor = modelTracker.b;
                    // statsTask is submitted to the tracker's executor before the continuation is
                    // built, and that same executor is then passed to the continuation.
                    executor.execute(statsTask);
                    l3.e_2 listener = new l3.e_2(modelTracker, 1);
                    app.tasks.PendingTask task = completion.a;
                    app.tasks.PendingTask continuationTask = new app.tasks.PendingTask();
                    t2.j_2 continuation = new t2.j_2(executor, listener, continuationTask);
                    task.listenerQueue.enqueue(continuation);
                    task.flushIfComplete();
                    // If starting the translation throws, the translator is closed here and the
                    // exception is rethrown, since no future exists yet to attach the completion
                    // callback to.
                    try {
                        future = OfflineTranslator.toCompletableFuture(translator.c(text));
                    } catch (RuntimeException e) {
                        translator.close();
                        throw e;
                    }
                    // The callback goes on the same future that is returned, so it runs on
                    // success, failure and cancellation alike.
                    future.whenComplete(new CloseConsumer(1, translator));
                }
                return future;
            }
        }
    }
}
