/*
 * One language identifier: its options, the model resource it holds until it is closed, and the
 * source of the token that cancels its pending work.
 */
package app.identifier;

import app.identify.IdentifyOptions;
import app.runtime.CancelToken;
import app.telemetry.TelemetryLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class LanguageIdentifierClient implements j3.b_2 {
    public final IdentifyOptions settings;
    public final AtomicReference<ModelResource> resourceRef;
    public final CancelToken.Source cancelSource = new CancelToken.Source();

    public LanguageIdentifierClient(IdentifyOptions settings, ModelResource resource, TelemetryLogger logger, Executor executor) {
        this.settings = settings;
        this.resourceRef = new AtomicReference<>(resource);
    }

    /** What the creation event reports about the identifier. */
    public static String defaultInfo() {
        return "script";
    }

    /** Cancels pending work and gives the model resource back; a second close does nothing. */
    @Override
    public void close() {
        ModelResource resource = resourceRef.getAndSet(null);
        if (resource != null) {
            cancelSource.cancel();
            resource.refCount.decrementAndGet();
        }
    }
}
