/*
 * Supplies futures for a LanguagePackManager by kind. Kind 0 runs a fresh TaskSpec through the
 * ServiceHub service registered for TaskSpec and converts the outcome with
 * OfflineTranslator.toCompletableFuture; every other kind returns LanguagePackSource.fetchPack().
 * Each branch first calls getClass() on owner.source, which throws NullPointerException if source
 * is null.
 */
package app.diagnostics;

import app.compat.LanguagePackSource;
import app.services.ServiceHub;
import app.task.TaskSpec;

import java.util.function.Function;

public final class ProviderFunction implements Function {
    public final int                 kind;
    public final LanguagePackManager owner;

    public ProviderFunction(LanguagePackManager owner, int kind) {
        this.kind  = kind;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object input) {
        switch (kind) {
            case 0: {
                LanguagePackManager manager = owner;
                manager.source.getClass();
                ServiceHub services = ServiceHub.instance();
                TaskSpec   spec     = new TaskSpec();
                services.getClass();
                return OfflineTranslator.toCompletableFuture(services.service(TaskSpec.class).run(spec));
            }
            case 1:
                // Void has no instances, so any non-null input throws ClassCastException.
                Void ignored = (Void) input;
                LanguagePackManager manager = owner;
                manager.source.getClass();
                return LanguagePackSource.fetchPack();
            default:
                Void ignoredVoid = (Void) input;
                LanguagePackManager current = owner;
                current.source.getClass();
                return LanguagePackSource.fetchPack();
        }
    }
}
