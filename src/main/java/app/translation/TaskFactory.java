/*
 * Builds a DownloadTask for one TaskSpec. It derives a source and target language pair from the
 * spec's pair key and creates a TranslatorClient for that pair from the picker's service and
 * state. It then wires the client together with a download request, model storage, the system
 * DownloadManager, the cache store and preferences.
 */
package app.translation;

import android.app.DownloadManager;
import android.content.Context;

import app.compat.LanguagePair;
import app.compat.TranslatorClient;
import app.core.AppSettings;
import app.core.Preferences;
import app.download.CacheStore;
import app.download.DownloadRequest;
import app.task.TaskSpec;
import app.runtime.TranslateOptions;
import app.diagnostics.PackException;
import app.dispatch.MultiTypeWrapper;
import app.tasks.PendingTask;

public final class TaskFactory {
    public final Context appContext;
    public final PickerState services;
    public final CacheStore cacheStore;
    public final AppSettings settings;
    public final Preferences preferences;

    public TaskFactory(AppSettings settings, Context appContext, PickerState services, ModelRegistry modelRegistry, CacheStore cacheStore, Preferences preferences) {
        this.settings = settings;
        this.appContext = appContext;
        this.services = services;
        this.cacheStore = cacheStore;
        this.preferences = preferences;
    }

    public final DownloadTask createTask(TaskSpec spec) {
        // The key must contain an underscore: "en_fr" gives source "en" and target "fr", while a
        // key without one throws ArrayIndexOutOfBoundsException at split[1]. Any parts after a
        // second underscore are dropped.
        String[] split = spec.getPairKey().split("_");
        LanguagePair languagePair = new LanguagePair();
        languagePair.sourceLanguage = split[0];
        languagePair.targetLanguage = split[1];
        TranslatorClient client = new TranslatorClient(this.services.service, this.services.state, new TranslateOptions(languagePair), 12);

        // Static fields are read first so their classes are initialized.
        Object taskShared = DownloadTask.SHARED;
        Object requestShared = DownloadRequest.SHARED;
        Object storageShared = ModelStorage.SHARED;

        // "download" is the value of Context.DOWNLOAD_SERVICE, so the cast to DownloadManager
        // holds.
        return new DownloadTask(this.appContext, new DownloadRequest(this.settings, spec, this.cacheStore, new ModelStorage(this.settings, l3.d.b(spec.language))), spec, client, new MultiTypeWrapper(12, client), (DownloadManager) this.appContext.getSystemService("download"), this.cacheStore, this.preferences);
    }

    /** Removes the spec's pack from the pack cache; the task fails when the file stays. */
    public final PendingTask run(TaskSpec spec) {
        PendingTask task = new PendingTask();
        if (createTask(spec).delete()) {
            task.setResult(null);
        } else {
            task.setException(new PackException("delete", "语言包删除失败，请重试"));
        }
        return task;
    }
}
