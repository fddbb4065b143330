/*
 * The process-wide registry of the translation services: started with the application Context
 * when the offline translator's manager is first built, it hands out the TaskFactory registered
 * for language-pack specs, whose packs live in the cache's language_packs folder.
 */
package app.services;

import android.content.Context;

import app.core.AppSettings;
import app.core.Preferences;
import app.download.CacheStore;
import app.translation.ModelRegistry;
import app.translation.PickerState;
import app.translation.TaskFactory;

import java.io.File;

public final class ServiceHub {
    private static ServiceHub hub;

    private final TaskFactory packs;

    private ServiceHub(TaskFactory packs) {
        this.packs = packs;
    }

    public static synchronized void start(Context context) {
        hub = new ServiceHub(new TaskFactory(new AppSettings(context), context, new PickerState(null, null),
                new ModelRegistry(), new CacheStore(new File(context.getCacheDir(), "language_packs")), new Preferences()));
    }

    public static synchronized ServiceHub instance() {
        if (hub == null) {
            throw new IllegalStateException("ServiceHub has not been started");
        }
        return hub;
    }

    /** The service registered for the given spec type; language packs are the only one. */
    public TaskFactory service(Class<?> type) {
        return packs;
    }
}
