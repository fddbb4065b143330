/*
 * Receives the result of a PixelCopy request and decides what happens to the target bitmap. A
 * successful copy, while the player is open and the callbacks' active check passes, goes to a
 * FrameSaver on the player's executor together with the transfer, HDR flag and data. Any other
 * outcome recycles the bitmap and, if the player is still open, ends the capture through
 * player.finish with a retry message.
 */
package app.diagnostics;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import com.zennetra.player.ScreenshotCapture;

import app.capture.PixelCallbacks;

public final class FrameCaptureCallback implements PixelCopy.OnPixelCopyFinishedListener {

    public final ScreenshotCapture player;

    public final PixelCallbacks callbacks;

    public final Bitmap frame;

    public final boolean hdr;

    public final String transfer;

    public final byte[] data;

    public FrameCaptureCallback(
            final Bitmap frame,
            final ScreenshotCapture player,
            final PixelCallbacks callbacks,
            final String transfer,
            final boolean hdr,
            final byte[] data
    ) {
        this.player = player;
        this.callbacks = callbacks;
        this.frame = frame;
        this.hdr = hdr;
        this.transfer = transfer;
        this.data = data;
    }

    @Override
    public final void onPixelCopyFinished(final int status) {
        // The active check is evaluated only after a successful status on an open player.
        if (status == PixelCopy.SUCCESS && !player.closed && callbacks.foregroundCurrent.getAsBoolean()) {
            player.executor.execute(new FrameSaver(
                    frame,
                    player,
                    callbacks,
                    transfer,
                    hdr,
                    data
            ));
        } else {
            // Recycled here because the bitmap is not handed on in this branch.
            frame.recycle();
            if (!player.closed) {
                player.finish(
                        null,
                        null,
                        false,
                        "未能取得当前视频画面，请重试"
                );
            }
        }
    }
}
