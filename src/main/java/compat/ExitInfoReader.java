/*
 * The exit records of this app's processes under the name DiagnosticsUtils uses; the system call
 * is made in ProcessCompat.
 */
package compat;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.List;

public final class ExitInfoReader {
    private ExitInfoReader() {
    }

    public static List<ApplicationExitInfo> getHistoricalExitInfos(ActivityManager manager, String packageName) {
        return ProcessCompat.getExitReasons(manager, packageName);
    }
}
