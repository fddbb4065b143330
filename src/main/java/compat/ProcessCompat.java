/*
 * Reads the system's records of how this app's processes ended. Callers check for API level 30,
 * where ApplicationExitInfo was added, before they ask.
 */
package compat;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.List;

public final class ProcessCompat {
    private ProcessCompat() {
    }

    /**
     * All exit records the system keeps for packageName, newest first; pid 0 and maximum 0 ask
     * for every process and every record.
     */
    public static List<ApplicationExitInfo> getExitReasons(ActivityManager manager, String packageName) {
        return manager.getHistoricalProcessExitReasons(packageName, 0, 0);
    }
}
