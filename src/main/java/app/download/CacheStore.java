/*
 * The pack cache: the folder that downloaded language packs are kept in.
 */
package app.download;

import java.io.File;

public final class CacheStore {
    public final File dir;

    public CacheStore(File dir) {
        this.dir = dir;
    }
}
