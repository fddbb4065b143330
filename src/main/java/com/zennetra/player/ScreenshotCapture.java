/*
 * Owns the screenshot channel and the single save in flight: ChannelCallHandler claims
 * pendingResult, and finish answers and clears it. The other methods support the save path: JPEG
 * previews capped at 320 pixels, streaming a file into a content Uri, and a gallery entry that
 * stays pending until the copy succeeds and the frame source is still valid.
 */
package com.zennetra.player;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import io.flutter.plugin.common.MethodChannel.Result;

import app.capture.PixelCallbacks;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import io.flutter.embedding.engine.FlutterEngine;

public final class ScreenshotCapture {
    /**
     * PixelCopy results are delivered on this main-looper handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final MainActivity activity;
    public final MethodChannel channel;
    /**
     * Once set, finish drops replies, saveToGallery abandons its entry, and ChannelCallHandler
     * refuses new saves.
     */
    public volatile boolean closed;
    /**
     * Holds the reply for the save in progress, or null when no save is running.
     */
    public Result pendingResult;
    public File file;

    public ScreenshotCapture(MainActivity mainActivity, FlutterEngine flutterEngine, NativeHdrBridge nativeHdrBridge) {
        this.activity = mainActivity;
        MethodChannel screenshotChannel = new MethodChannel(flutterEngine.dartExecutor.dartMessenger, "zennetra/video_screenshot");
        this.channel = screenshotChannel;
        screenshotChannel.setMethodCallHandler(new ChannelCallHandler(this, nativeHdrBridge));
    }

    public static byte[] compressToJpeg(Bitmap bitmap) {
        try {
            // Scales so that the longer side is at most 320. For example, 1920x1080 gives a factor
            // of 1/6 and 320x180, while smaller bitmaps keep their size.
            double scale = Math.min(1.0d, 320.0d / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) Math.round(bitmap.getWidth() * scale)), Math.max(1, (int) Math.round(bitmap.getHeight() * scale)), true);
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Compresses to JPEG at quality 82 in memory. Any failure in scaling or
                // compressing returns null.
                scaled.compress(Bitmap.CompressFormat.JPEG, 82, byteArrayOutputStream);
                return byteArrayOutputStream.toByteArray();
            } finally {
                // createScaledBitmap can return the input itself when the size is unchanged, and
                // the caller's bitmap is not recycled here.
                if (scaled != bitmap) {
                    scaled.recycle();
                }
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    public static byte[] decodeScaledJpeg(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of each side before the 320-pixel preview is made. An
            // undecodable file or any exception gives null.
            options.inSampleSize = 4;
            Bitmap decodeFile = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (decodeFile != null) {
                try {
                    return compressToJpeg(decodeFile);
                } finally {
                    decodeFile.recycle();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public final void copyToUri(File file, Uri uri) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // Mode "wt" truncates existing content, and a null stream is turned into an
            // IOException.
            OutputStream openOutputStream = this.activity.getContentResolver().openOutputStream(uri, "wt");
            try {
                if (openOutputStream == null) {
                    throw new IOException();
                }
                byte[] buffer = new byte[32768];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    } else {
                        openOutputStream.write(buffer, 0, read);
                    }
                }
            } catch (Throwable e) {
                // On failure the output is closed with any close error attached as suppressed, and
                // then the original is rethrown. The input stream is closed by try-with-resources
                // in every case.
                if (openOutputStream != null) {
                    try {
                        openOutputStream.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }
                throw e;
            }
            openOutputStream.close();
        }
    }

    public final void finish(String location, byte[] preview, boolean ultraHdr, String error) {
        Result replyHandler = this.pendingResult;
        // pendingResult is cleared before the closed check, so a result that arrives after close
        // still frees the slot and is dropped.
        this.pendingResult = null;
        if (this.closed || replyHandler == null) {
            return;
        }
        if (error == null) {
            HashMap hashMap = new HashMap();
            String path = location;
            // A null location is sent as an empty string, and preview is included only when
            // present.
            if (location == null) {
                path = "";
            }
            hashMap.put("location", path);
            hashMap.put("ultraHdr", Boolean.valueOf(ultraHdr));
            if (preview != null) {
                hashMap.put("preview", preview);
            }
            replyHandler.success(hashMap);
        } else {
            // Passes "screenshot" and the error message to replyHandler.error.
            replyHandler.error("screenshot", error, null);
        }
    }

    /**
     * Inserts a pending MediaStore entry under Pictures/Zennetra, named displayName with MIME type
     * mimeType, copies file into it, and publishes it by clearing is_pending.
     */
    public final void saveToGallery(File file, PixelCallbacks source, String displayName, String mimeType) throws IOException {
        ContentResolver contentResolver = this.activity.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", displayName);
        contentValues.put("mime_type", mimeType);
        contentValues.put("relative_path", "Pictures/Zennetra");
        contentValues.put("is_pending", 1);
        boolean published = false;
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null) {
            throw new IOException();
        }
        try {
            copyToUri(file, uri);
            // Checked after the copy: a closed capture, or a validator that reports the frame
            // source has changed, aborts the save.
            if (this.closed || !source.foregroundCurrent.getAsBoolean()) {
                throw new IOException();
            }
            ContentValues publishValues = new ContentValues();
            publishValues.put("is_pending", 0);
            // Success needs exactly one updated row; any other count is treated as failure.
            if (contentResolver.update(uri, publishValues, null, null) == 1) {
                published = true;
            }
            if (!published) {
                throw new IOException();
            }
        } catch (Throwable t) {
            // A failed or abandoned save must not leave a pending entry behind.
            if (!published) {
                contentResolver.delete(uri, null, null);
            }
            throw t;
        }
    }
}
