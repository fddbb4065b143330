/*
 * Copies a finished temporary file into the document a picker returned, off the main thread, and
 * reports the outcome on the main thread through app.stream.DispatchTask. Variant 1 writes a
 * LogExporter's export (kind 5 answers the exporter); variant 2 writes a ScreenshotCapture's
 * picture (kind 7 answers the capture). The error is null when the copy succeeded, and the
 * temporary file is deleted either way.
 */
package tasks;

import android.net.Uri;

import app.diagnostics.LogExporter;
import app.stream.DispatchTask;

import com.zennetra.player.ScreenshotCapture;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileCopyTask implements Runnable {
    public final Object owner;
    public final File source;
    public final Uri target;
    public final int variant;

    public FileCopyTask(Object owner, File source, Uri target, int variant) {
        this.owner = owner;
        this.source = source;
        this.target = target;
        this.variant = variant;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 1: {
                LogExporter exporter = (LogExporter) owner;
                String error = null;
                try (InputStream input = new FileInputStream(source);
                     OutputStream output = exporter.activity.getContentResolver().openOutputStream(target, "wt")) {
                    if (output == null) {
                        throw new IOException();
                    }
                    byte[] buffer = new byte[32768];
                    for (int read; (read = input.read(buffer)) != -1; ) {
                        output.write(buffer, 0, read);
                    }
                } catch (Exception e) {
                    error = "无法写入所选文件，请重试";
                }
                // finish deletes the temporary file after it replies.
                exporter.activity.runOnUiThread(new DispatchTask(5, exporter, error));
                return;
            }
            default: {
                ScreenshotCapture capture = (ScreenshotCapture) owner;
                String error = null;
                try {
                    capture.copyToUri(source, target);
                } catch (Exception e) {
                    error = "无法保存截图到所选位置";
                } finally {
                    source.delete();
                }
                capture.handler.post(new DispatchTask(7, capture, error));
                return;
            }
        }
    }
}
