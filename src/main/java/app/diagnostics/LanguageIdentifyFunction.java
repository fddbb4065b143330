/*
 * Runs one stage of an asynchronous language-identification pipeline, guarded by the
 * LanguagePackManager generation counter. Any nonzero kind checks that the generation still
 * matches and no deletion is under way, asks LanguagePackSource whether the model is available,
 * and chains a kind-0 copy of itself onto the answer. Kind 0 repeats the check, stores the
 * availability flag and fails with missing_model when the model is absent. Otherwise it identifies
 * the text through a new LanguageIdentifierClient and passes the result to TranslateFunction.
 */
package app.diagnostics;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import app.common.PayloadHolder;
import app.compat.Checks;
import app.compat.InfoBuilder;
import app.compat.LanguagePackSource;
import app.compat.VersionLookup;
import app.core.BackgroundExecutor;
import app.core.AppContainer;
import app.identifier.IdentifierFactory;
import app.identifier.IdentifyCallable;
import app.identifier.LanguageIdentifierClient;
import app.identifier.ModelResource;
import app.identify.IdentifyOptions;
import app.logging.LogEventTask;
import app.runtime.CancelToken;
import app.runtime.EventRecord;
import app.tasks.PendingTask;
import app.telemetry.EventDetails;
import app.telemetry.EventType;
import app.telemetry.TelemetryLogger;

public final class LanguageIdentifyFunction implements Function {
    public final LanguagePackManager packManager;
    /**
     * 0 marks the stage that receives the availability Boolean; any other value starts the
     * pipeline.
     */
    public final int kind;
    /**
     * Snapshot of packManager.generation taken by the caller; a mismatch means the pack state
     * changed, and the stage fails with busy.
     */
    public final int generation;
    public final String text;

    public LanguageIdentifyFunction(LanguagePackManager languagePackManager, int generation, String text, int kind) {
        this.kind = kind;
        this.packManager = languagePackManager;
        this.generation = generation;
        this.text = text;
    }

    @Override
    public final Object apply(Object asyncParam) {
        LanguagePackManager packManager = this.packManager;
        switch (kind) {
            case 0: {
                int generation = this.generation;
                String text = this.text;
                Boolean ready = (Boolean) asyncParam;
                synchronized (packManager) {
                    // Checked again because the manager may have changed while the availability
                    // check was pending; the ready flag is written under the same lock.
                    if (generation != packManager.generation || packManager.deleting) {
                        return LanguagePackManager.failedFuture(new PackException("busy", "语言包状态已改变"));
                    }
                    packManager.ready = ready;
                    if (!ready) {
                        return LanguagePackManager.failedFuture(
                                new PackException("missing_model", "请先下载离线语言包"));
                    }
                }
                LanguagePackSource modelSource = packManager.source;
                modelSource.getClass();
                IdentifyOptions packConfig = new IdentifyOptions();
                // The factory comes from ComponentRegistry, and one executor from its supplier
                // serves both the client and the identification task.
                IdentifierFactory options = (IdentifierFactory) AppContainer.getInstance().get(IdentifierFactory.class);
                ModelResource resource = options.resource;
                TelemetryLogger logger = options.logger;
                Executor executor = (Executor) options.executorHolder.supplier.get();
                LanguageIdentifierClient session =
                        new LanguageIdentifierClient(packConfig, resource, logger, executor);
                // A creation telemetry event is built and logged on BackgroundExecutor without
                // waiting for it.
                EventRecord task = new EventRecord();
                task.settings = session.settings;
                InfoBuilder baseBuilder = new InfoBuilder(19, false);
                baseBuilder.info = LanguageIdentifierClient.defaultInfo();
                task.details = new EventDetails(baseBuilder);
                PayloadHolder inflight = new PayloadHolder(task, 1);
                EventType connectionToken = EventType.ON_DEVICE_LANGUAGE_IDENTIFICATION_CREATE;
                PendingTask ignored = logger.versionTask;
                // Uses logger.versionTask's result if that task succeeded, otherwise a direct
                // VersionLookup with the logger's lookup key.
                String packageName = ignored.isSuccessful() ? (String) ignored.getResult() : VersionLookup.INSTANCE.lookup(logger.lookupKey);
                BackgroundExecutor.INSTANCE.execute(new LogEventTask(logger, inflight, connectionToken, packageName, 4, false));
                AtomicReference retainedClient = session.resourceRef;
                ModelResource work = (ModelResource) retainedClient.get();
                ((AtomicInteger) work.refCount).incrementAndGet();
                Checks.checkNotNull(text, "Text can not be null");
                ModelResource state = (ModelResource) retainedClient.get();
                // Rejects a null resource reference with the closed message.
                Checks.checkState("LanguageIdentification has been closed", state != null);
                // gate is true while the resource has not yet warmed up, and IdentifyCallable
                // receives it together with the session, resource and text.
                boolean gate = !((AtomicBoolean) state.warmedUp).get();
                PendingTask busyLookup = state.submit(executor, new IdentifyCallable(session, state, text, gate), (CancelToken) session.cancelSource.token);
                CompletableFuture resultFuture = OfflineTranslator.toCompletableFuture(busyLookup);
                // whenComplete runs on success and failure alike, so the CloseConsumer receives
                // the session either way; the caller gets the thenCompose chain, not resultFuture
                // itself.
                resultFuture.whenComplete(new CloseConsumer(0, session));
                return resultFuture.thenCompose(new TranslateFunction(1, text));
            }
            default: {
                int generation = this.generation;
                String text = this.text;
                synchronized (packManager) {
                    if (generation != packManager.generation || packManager.deleting) {
                        return LanguagePackManager.failedFuture(new PackException("busy", "语言包状态已改变"));
                    }
                }
                LanguagePackSource manager = packManager.source;
                manager.getClass();
                // The same generation snapshot is passed on so the kind-0 stage can detect changes
                // made during the availability check.
                return LanguagePackSource.isModelAvailable().thenCompose(new LanguageIdentifyFunction(packManager, generation, text, 0));
            }
        }
    }
}
