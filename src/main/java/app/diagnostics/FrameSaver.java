/*
 * Runs on a background thread to save one captured frame: it tries an Ultra HDR JPEG when HDR is
 * requested, the device is API 34 or later and the frame is RGBA_F16, and otherwise writes a PNG
 * with any decoded gainmap bitmap drawn over it. The resulting temp file goes to
 * player.saveToGallery on API 29 and later, or to DispatchTask on older releases, and
 * preview bytes are posted to PictureSaveTask. Any exception or OutOfMemoryError ends in a single
 * failure post to the player's handler. The finally block deletes temp files it still owns and
 * recycles every bitmap, the caller's frame included.
 */
package app.diagnostics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;

import com.zennetra.player.ScreenshotCapture;
import app.capture.PixelCallbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/** 将截帧位图保存到媒体库或缓存，并在可选场景下保存 UHDR。 */
public final class FrameSaver implements Runnable {
    public final Bitmap bitmap;
    public final PixelCallbacks settings;
    public final boolean hdr;
    public final String transfer;
    public final byte[] gainmap;
    public final ScreenshotCapture player;

    public FrameSaver(Bitmap bitmap, ScreenshotCapture player, PixelCallbacks settings, String transfer, boolean hdr, byte[] gainmap) {
        this.player = player;
        this.bitmap = bitmap;
        this.settings = settings;
        this.hdr = hdr;
        this.transfer = transfer;
        this.gainmap = gainmap;
    }

    @Override
    public void run() {
        // Holds the temp file to publish; finally deletes it unless ownership has passed to
        // DispatchTask.
        File hdrFile = null;
        Bitmap hdrBitmap = null;
        Bitmap sdrBitmap = null;
        // Becomes true only once a JPEG with a verified gainmap exists; it decides the MIME type
        // and is passed on as the HDR flag.
        boolean saved = false;
        try {
            // 关闭或取消后，后台任务不再写入媒体库或缓存文件。
            if (player.closed || !settings.foregroundCurrent.getAsBoolean()) {
                // Throwing routes to the catch block, so the UI still gets the failure post even
                // when nothing was written.
                throw new IOException();
            }
            if (gainmap != null && gainmap.length > 0) {
                // A null or empty gainmap leaves hdrBitmap null, which turns off both the
                // encoder's gainmap argument and the overlay on the PNG path.
                hdrBitmap = BitmapFactory.decodeByteArray(gainmap, 0, gainmap.length);
            }
            String type = "image/png";
            String suffix = ".png";
            byte[] payload = null;
            if (hdr && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && bitmap.getConfig() == Bitmap.Config.RGBA_F16) {
                // Ultra HDR 先写入 JPEG 临时文件，校验通过后才使用。
                File jpegFile = File.createTempFile("player-hdr-", suffix = ".jpg", player.activity.getCacheDir());
                try {
                    try (FileOutputStream output = new FileOutputStream(jpegFile)) {
                        HdrBitmapUtil.writeUltraHdrJpeg(bitmap, transfer, output, hdrBitmap);
                    }
                } catch (Exception ignored) {
                    // 编码失败时改走 SDR 路径。
                    jpegFile.delete();
                    jpegFile = null;
                }
                // A JPEG written without error still counts only if a gainmap is found in it;
                // otherwise it is deleted and the frame goes out as PNG.
                if (jpegFile != null && HdrBitmapUtil.hasGainmap(jpegFile)) {
                    hdrFile = jpegFile;
                    saved = true;
                    type = "image/jpeg";
                    payload = ScreenshotCapture.decodeScaledJpeg(hdrFile);
                } else if (jpegFile != null) {
                    jpegFile.delete();
                }
            }
            // Undoes what the HDR branch may have changed, including the .jpg suffix assigned when
            // its temp file was created.
            if (!saved) {
                type = "image/png";
                suffix = ".png";
                payload = null;
            }
            if (hdrFile == null) {
                // SDR 路径输出 PNG。
                Bitmap fallback = bitmap;
                // F16 位图先转换为 SDR。
                if (bitmap.getConfig() == Bitmap.Config.RGBA_F16) {
                    fallback = HdrBitmapUtil.toSdrBitmap(bitmap, transfer);
                    sdrBitmap = fallback;
                }
                if (hdrBitmap != null) {
                    // 叠加图层需要绘制到可变的 ARGB_8888 位图上。
                    if (!fallback.isMutable()) {
                        Bitmap copy = fallback.copy(Bitmap.Config.ARGB_8888, true);
                        // Recycles only an intermediate SDR conversion, never the caller's bitmap,
                        // which finally recycles once; sdrBitmap then points at the copy so
                        // finally frees it too.
                        if (copy != fallback && fallback != bitmap) {
                            fallback.recycle();
                        }
                        fallback = copy;
                        sdrBitmap = copy;
                    }
                    // A null source rect with a full-frame destination stretches the whole overlay
                    // to the frame's size, whatever its own dimensions.
                    new Canvas(fallback).drawBitmap(hdrBitmap, null, new Rect(0, 0, fallback.getWidth(), fallback.getHeight()), null);
                }
                hdrFile = File.createTempFile("player-frame-", ".png", player.activity.getCacheDir());
                try (FileOutputStream output = new FileOutputStream(hdrFile)) {
                    if (!fallback.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                        throw new IOException();
                    }
                }
                payload = ScreenshotCapture.compressToJpeg(fallback);
            }
            // Checked again because encoding can take long and the player may have closed
            // meanwhile.
            if (player.closed || !settings.foregroundCurrent.getAsBoolean()) {
                throw new IOException();
            }
            // Produces names like Sampleplay-<epoch millis>-<first 8 UUID hex chars>.png, so two
            // saves in the same millisecond still differ.
            String filename = "Sampleplay-" + System.currentTimeMillis() +
                    "-" + UUID.randomUUID().toString().substring(0, 8) + suffix;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // finally deletes the temp file as soon as this returns, so the gallery copy must
                // be complete by then.
                player.saveToGallery(hdrFile, settings, filename, type);
                player.handler.post(new PictureSaveTask(player, payload, saved));
            } else {
                // API 28 及以下使用兼容路径，文件交由该任务处理。
                player.handler.post(new DispatchTask(player, hdrFile, filename, settings, 3));
                // Clearing the reference keeps finally from deleting the file before
                // DispatchTask uses it.
                hdrFile = null;
            }
        } catch (Exception | OutOfMemoryError ignored) {
            // 失败时通知界面。
            player.handler.post(new app.stream.DeferredTask(7, player));
        } finally {
            if (hdrFile != null) {
                hdrFile.delete();
            }
            if (hdrBitmap != null && !hdrBitmap.isRecycled()) {
                hdrBitmap.recycle();
            }
            if (sdrBitmap != null && sdrBitmap != bitmap && !sdrBitmap.isRecycled()) {
                sdrBitmap.recycle();
            }
            // The frame is always recycled here, so callers must not touch it after handing it to
            // this task.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
