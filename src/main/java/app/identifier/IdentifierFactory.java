/*
 * What every language identifier is made of: the shared model resource, the telemetry logger and
 * the supplier of the executor identification runs on.
 */
package app.identifier;

import app.core.BackgroundExecutor;
import app.telemetry.TelemetryLogger;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

public final class IdentifierFactory {
    public static final class ExecutorHolder {
        public final Supplier<Executor> supplier = () -> BackgroundExecutor.INSTANCE;
    }

    public final ModelResource resource = new ModelResource();
    public final TelemetryLogger logger = new TelemetryLogger("language-id");
    public final ExecutorHolder executorHolder = new ExecutorHolder();
}
