/*
 * One pack download: the archive's URL from the settings (null while none is set) and the file in
 * the pack cache it is saved to.
 */
package app.download;

import app.core.AppSettings;
import app.task.TaskSpec;
import app.translation.ModelStorage;

import java.io.File;

public final class DownloadRequest {
    public static final Object SHARED = new Object();

    public final String url;
    public final File file;

    public DownloadRequest(AppSettings settings, TaskSpec spec, CacheStore cacheStore, ModelStorage storage) {
        this.url = settings.packUrl(storage.archive);
        this.file = new File(cacheStore.dir, storage.archive);
    }
}
