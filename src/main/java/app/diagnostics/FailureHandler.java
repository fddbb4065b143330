/*
 * Posts a DispatchTask of kind 2, carrying both the result and the error, to the owner's handler,
 * so the listener is reached on that handler's thread whether the work succeeded or failed.
 */
package app.diagnostics;

import android.os.Handler;

import java.util.function.BiConsumer;
import io.flutter.plugin.common.MethodChannel;

/** Posts a completed result or failure to the session's handler. */
public final class FailureHandler implements BiConsumer<Object, Object> {
    public final OfflineTranslator owner;
    public final MethodChannel.Result listener;
    public FailureHandler(OfflineTranslator owner, MethodChannel.Result listener) {
        this.owner = owner;
        this.listener = listener;
    }
    public void accept(Object result, Object error) {
        ((Handler) owner.handler).post(new DispatchTask(owner, (Throwable) error, listener, result, 2));
    }
}
