/*
 * The exit records of this app's processes under the name AnrTraceReader uses; the system call is
 * made in compat.ProcessCompat.
 */
package app.platform;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import compat.ProcessCompat;

import java.util.List;

public final class ExitInfoReader {
    private ExitInfoReader() {
    }

    public static List<ApplicationExitInfo> historicalExits(ActivityManager manager, String packageName) {
        return ProcessCompat.getExitReasons(manager, packageName);
    }
}
