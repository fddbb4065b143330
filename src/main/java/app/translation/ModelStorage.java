/*
 * The stored form of one model: the archive named after it, for example "zh.zip".
 */
package app.translation;

import app.core.AppSettings;

public final class ModelStorage {
    public static final Object SHARED = new Object();

    public final String archive;

    public ModelStorage(AppSettings settings, String modelName) {
        this.archive = modelName + ".zip";
    }
}
