/*
 * Runs on the player's handler after a save and passes the preview bytes and HDR flag to
 * player.finish with the path Pictures/Zennetra, where saveToGallery puts the picture.
 */
package app.diagnostics;

import com.zennetra.player.ScreenshotCapture;

/** 保存完成后把图片字节交给播放器。 */
public final class PictureSaveTask implements Runnable {
    public final ScreenshotCapture player;
    public final byte[] data;
    public final boolean hdr;

    public PictureSaveTask(ScreenshotCapture player, byte[] data, boolean hdr) {
        this.player = player;
        this.data = data;
        this.hdr = hdr;
    }

    @Override
    public void run() {
        player.finish("Pictures/Zennetra", data, hdr, null);
    }
}
