/*
 * One display mode as RefreshRateController compares them: its id, physical size and refresh rate.
 */
package app.diagnostics;

public final class DisplayModeInfo {
    public final int modeId;
    public final int width;
    public final int height;
    public final float refreshRate;

    public DisplayModeInfo(int modeId, int width, int height, float refreshRate) {
        this.modeId = modeId;
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
    }
}
