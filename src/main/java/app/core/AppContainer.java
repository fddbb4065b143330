/*
 * The process-wide holder of shared objects; mainHandler posts work to the main looper.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

public final class AppContainer {
    private static AppContainer instance;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AppContainer getInstance() {
        if (instance == null) {
            instance = new AppContainer();
        }
        return instance;
    }
}
