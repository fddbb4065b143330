/*
 * One frame source for a screenshot save: the Surface that PixelCopy reads, its size when the save
 * started, and foregroundCurrent, which stays true only while that source is still the one shown
 * (SurfaceValidityCheck for a player surface, TextureRelease for a texture). FrameCaptureCallback,
 * FrameSaver, ScreenshotCapture.saveToGallery and the picker step in DispatchTask ask it again
 * before each step that publishes the frame.
 */
package app.capture;

import android.view.Surface;

import java.util.function.BooleanSupplier;

public final class PixelCallbacks {
    public final Surface surface;
    public final int width;
    public final int height;
    public final BooleanSupplier foregroundCurrent;

    public PixelCallbacks(Surface surface, int width, int height, BooleanSupplier foregroundCurrent) {
        this.surface = surface;
        this.width = width;
        this.height = height;
        this.foregroundCurrent = foregroundCurrent;
    }
}
