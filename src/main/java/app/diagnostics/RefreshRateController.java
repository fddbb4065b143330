/*
 * Chooses and applies a preferred display mode for the Window held in the host's payload so the
 * screen refresh suits requestedRate. applyBestRefreshRate filters the display's modes, scores
 * them and returns a status string. It saves the window's own preference the first time it
 * overrides it. restorePreferredMode puts that preference back only if the window still shows what
 * was applied. onRequestAcknowledged clears the request and restores when the pending id is
 * acknowledged. The saved and applied fields mean something only while overridden is true.
 */
package app.diagnostics;

import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import app.dispatch.MultiTypeWrapper;

import java.util.ArrayList;

/** Picks a display mode of the current size whose refresh rate suits a requested frame rate. */
public final class RefreshRateController {
    private static final double EPSILON = 1.0e-4;
    private static final double NOMINAL_TOLERANCE = 0.05;
    public final MultiTypeWrapper host;
    public boolean enabled = true;
    public long pendingRequestId;
    public long latestRequestId;
    public double requestedRate;
    public boolean overridden;
    public int savedModeId;
    public float savedRefreshRate;
    public int appliedModeId;
    public float appliedRefreshRate;

    public RefreshRateController(MultiTypeWrapper host) { this.host = host; }

    public void restorePreferredMode() {
        Window window = (Window) host.payload;
        if (!overridden) return;
        // Do not clobber a user/SDK selection made after our last request.
        if (window.getAttributes().preferredDisplayModeId == appliedModeId
                && window.getAttributes().preferredRefreshRate == appliedRefreshRate) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.preferredDisplayModeId = savedModeId;
            attributes.preferredRefreshRate = savedRefreshRate;
            window.setAttributes(attributes);
        }
        // overridden is cleared even when the window was left alone, so the next apply saves the
        // window's current preference afresh.
        overridden = false;
    }

    public String applyBestRefreshRate() {
        Window window = (Window) host.payload;
        // A disabled controller, or a zero or negative request, changes nothing and leaves any
        // existing override in place.
        if (!enabled || requestedRate <= 0) return "suspended";
        Display display = window.getDecorView().getDisplay();
        DisplayModeInfo current = display == null ? null
                : MultiTypeWrapper.toDisplayModeInfo(display.getMode());
        DisplayModeInfo[] candidates;
        Display candidateDisplay = window.getDecorView().getDisplay();
        if (candidateDisplay == null) {
            candidates = new DisplayModeInfo[0];
        } else {
            // Modes of the same size that keep the active HDR types and, when the mode
            // id changes, are among the active mode's alternative refresh rates.
            Display.Mode activeMode = candidateDisplay.getMode();
            DisplayModeInfo active = MultiTypeWrapper.toDisplayModeInfo(activeMode);
            // Before API 31 there are no alternative rates, so only the active mode itself can
            // pass the filter below.
            float[] alternativeRates = Build.VERSION.SDK_INT >= 31
                    ? activeMode.getAlternativeRefreshRates() : new float[0];
            ArrayList<DisplayModeInfo> supported = new ArrayList<>();
            modes:
            for (Display.Mode mode : candidateDisplay.getSupportedModes()) {
                DisplayModeInfo info = MultiTypeWrapper.toDisplayModeInfo(mode);
                if (Build.VERSION.SDK_INT >= 34) {
                    int[] activeHdrTypes = activeMode.getSupportedHdrTypes();
                    int[] candidateHdrTypes = mode.getSupportedHdrTypes();
                    // From API 34, every HDR type of the active mode must also appear in the
                    // candidate's list, or the candidate is skipped.
                    for (int hdrType : activeHdrTypes) {
                        boolean found = false;
                        for (int other : candidateHdrTypes) {
                            if (hdrType == other) found = true;
                        }
                        if (!found) continue modes;
                    }
                }
                if (active.width != info.width || active.height != info.height) continue;
                if (active.modeId != info.modeId) {
                    boolean alternative = false;
                    for (float rate : alternativeRates) {
                        if (Math.abs(info.refreshRate - rate) < 0.01) {
                            alternative = true;
                            break;
                        }
                    }
                    if (!alternative) continue;
                }
                supported.add(info);
            }
            candidates = supported.toArray(new DisplayModeInfo[0]);
        }
        double requested = requestedRate;
        DisplayModeInfo best = null;
        DisplayModeInfo highest = null;
        double bestFraction = Double.POSITIVE_INFINITY;
        // Prefer the rate closest to a whole multiple of the request, then the lower rate.
        if (current != null && Double.isFinite(requested) && requested > 0) {
            for (DisplayModeInfo candidate : candidates) {
                if (candidate == null) continue;
                double rate = candidate.refreshRate;
                if (candidate.modeId <= 0
                        || candidate.width != current.width || candidate.height != current.height
                        || !Double.isFinite(rate) || rate <= 0) continue;
                if (highest == null || rate > highest.refreshRate) highest = candidate;
                // Modes slower than the request still count toward the fallback but are never
                // chosen here.
                if (rate + NOMINAL_TOLERANCE < requested) continue;
                double ratio = rate / requested;
                // fraction is the ratio's distance from a whole number. For a 24 fps request, 60,
                // 90 and 120 Hz give ratios 2.5, 3.75 and 5, so fractions 0.5, 0.25 and 0, and 120
                // wins. For 30 fps, 60 and 120 both give 0, and the tie goes to 60.
                double fraction = Math.abs(ratio - Math.rint(ratio));
                if (best == null
                        || fraction < bestFraction - EPSILON
                        || (Math.abs(fraction - bestFraction) < EPSILON
                        && rate < best.refreshRate)) {
                    best = candidate;
                    bestFraction = fraction;
                }
            }
        }
        // Fall back to the fastest mode of the current size.
        if (best == null) best = highest;
        if (best == null) {
            // With no usable mode, for instance when no display is attached, any earlier override
            // is dropped.
            restorePreferredMode();
            return "unavailable";
        }
        int modeId = best.modeId;
        float refreshRate = best.refreshRate;
        if (overridden && appliedModeId == modeId && appliedRefreshRate == refreshRate) {
            return "unchanged";
        }
        // The window's own preference is saved only on the first override, so repeated applies
        // keep the original for restoring.
        if (!overridden) {
            savedModeId = window.getAttributes().preferredDisplayModeId;
            savedRefreshRate = window.getAttributes().preferredRefreshRate;
            overridden = true;
        }
        appliedModeId = modeId;
        appliedRefreshRate = refreshRate;
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.preferredDisplayModeId = modeId;
        attributes.preferredRefreshRate = refreshRate;
        window.setAttributes(attributes);
        // A 144 fps request on a display that tops out at 120 Hz passes no mode. It falls back to
        // 120 and reports capacity-limited.
        return best.refreshRate + NOMINAL_TOLERANCE < requestedRate
                ? "capacity-limited" : "requested";
    }

    public void onRequestAcknowledged(long request, boolean certain) {
        // Certain acknowledgements can only raise latestRequestId. Acknowledging any request other
        // than the pending one leaves the applied mode alone.
        if (certain) latestRequestId = Math.max(latestRequestId, request);
        if (request != pendingRequestId) return;
        requestedRate = 0;
        restorePreferredMode();
    }
}
