/*
 * Builds a Gainmap around a bitmap and sets single parameters to fixed values. The minimum display
 * ratio and the per-channel minimum ratio and gamma become 1, and the per-channel SDR and HDR
 * epsilons become 0; init does nothing.
 */
package app.flutter;

import android.graphics.Bitmap;
import android.graphics.Gainmap;

public abstract class GainmapHelper {
    public static void init() {
        // no implementation
    }

    public static Gainmap createGainmap(Bitmap bitmap) {
        return new Gainmap(bitmap);
    }

    public static void applyMinDisplayRatio(Gainmap gainmap) {
        gainmap.setMinDisplayRatioForHdrTransition(1.f);
    }

    public static void applyRatioMin(Gainmap gainmap) {
        gainmap.setRatioMin(1.f, 1.f, 1.f);
    }

    public static void applyGamma(Gainmap gainmap) {
        gainmap.setGamma(1.f, 1.f, 1.f);
    }

    public static void applyEpsilonSdr(Gainmap gainmap) {
        gainmap.setEpsilonSdr(0.f, 0.f, 0.f);
    }

    public static void applyEpsilonHdr(Gainmap gainmap) {
        gainmap.setEpsilonHdr(0.f, 0.f, 0.f);
    }
}
