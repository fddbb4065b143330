/*
 * Static wrappers over newer platform calls. They read the rounded corner at each screen corner
 * from WindowInsets, mark a package install session as needing user action, apply a SurfaceControl
 * transaction with the next draw, and set a surface's frame rate.
 */
package app.compat;

import android.content.pm.PackageInstaller;
import android.view.AttachedSurfaceControl;
import android.view.RoundedCorner;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class WindowCompatHelper {

    /**
     * getRoundedCorner returns null when the display reports no rounded corner at that position,
     * so every corner getter here can return null.
     */
    public static RoundedCorner getTopLeftCorner(WindowInsets windowInsets) { 
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    public static void setRequireUserAction(PackageInstaller.SessionParams params) {
        params.setRequireUserAction(
            PackageInstaller.SessionParams
            .USER_ACTION_REQUIRED
        );
    }

    public static void applyTransaction(AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction transaction) {
        attachedSurfaceControl.applyTransactionOnDraw(transaction);
    }

    /**
     * The rate is declared as coming from a fixed-rate source, and the display switches only if
     * the change can be made seamlessly.
     */
    public static void setFrameRateCompat(Surface surface, float frameRate) {
        surface.setFrameRate(
                    frameRate, 
            Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE,
              Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS
        );
    }

    public static RoundedCorner getTopRightCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }

    public static RoundedCorner getBottomRightCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
    }

    public static RoundedCorner getBottomLeftCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
    }
}
