/*
 * Imports one picked document. It reads the display name and size from the content resolver,
 * checks the size and extension, copies the document into a new temp file in the cache directory,
 * and posts an ImportResultDelivery to the UI thread. It shares cancelled, activeStream and
 * activity with its SubtitleImportManager. Any failure along the way deletes the temp file and
 * delivers a null result.
 */
package app.diagnostics;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/** Copies a picked subtitle or danmaku document into the cache and reports the result on the UI thread. */
public final class SubtitleImporter implements Runnable {
    public final SubtitleImportManager m;
    public final Uri u;
    public final long max;
    public final boolean xml;

    public SubtitleImporter(SubtitleImportManager m, Uri u, long max, boolean xml) {
        this.m = m;
        this.u = u;
        this.max = max;
        this.xml = xml;
    }

    public void run() {
        File out = null;
        HashMap<String, String> result = null;
        try {
            String name = null;
            // -1 marks an unknown size, and it passes the size > max check below, so the only cap
            // left is the max handed to DiagnosticsUtils.copyCapped.
            long size = -1;
            try (Cursor c = m.activity.getContentResolver().query(
                    u,
                    new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                    null, null, null
            )) {
                if (c != null && c.moveToFirst()) {
                    int n = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int s = c.getColumnIndex(OpenableColumns.SIZE);
                    if (n >= 0) name = c.getString(n);
                    if (s >= 0 && !c.isNull(s)) size = c.getLong(s);
                }
            }
            if (m.cancelled || name == null || size > max) throw new IOException("Invalid size");
            int dot = name.lastIndexOf('.');
            // For example, "Movie.EN.Srt" gives "srt", while a name without a dot gives "", which
            // neither branch accepts.
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            if (xml ? !ext.equals("xml") : !(ext.equals("srt") || ext.equals("ass") || ext.equals("ssa")
                    || ext.equals("vtt") || ext.equals("sup")))
                throw new IOException("Unsupported subtitle");
            out = File.createTempFile("zennetra-import-subtitle-", "." + ext, m.activity.getCacheDir()).getCanonicalFile();
            try (InputStream in = m.activity.getContentResolver().openInputStream(u);
                 FileOutputStream sink = new FileOutputStream(out)) {
                if (in == null) throw new IOException("No readable document");
                // The stream being copied is reachable from the manager while the copy runs, and
                // the finally clears it even on failure.
                m.activeStream = in;
                if (m.cancelled) throw new IOException("Cancelled");
                DiagnosticsUtils.copyCapped(in, sink, max);
            } finally { m.activeStream = null; }
            if (m.cancelled) throw new IOException("Cancelled");
            result = new HashMap<>();
            result.put("path", out.getAbsolutePath());
            // Each control character becomes one space, so the length is unchanged and the
            // 240-character cut cannot run past the end.
            result.put("name", name.replaceAll("[\\p{Cntrl}]", " ").substring(0, Math.min(name.length(), 240)));
            result.put("codec", ext.equals("sup") ? "hdmv_pgs_subtitle" : ext);
        } catch (Exception ignored) {
            if (out != null) out.delete();
            result = null;
        }
        m.activity.runOnUiThread(new ImportResultDelivery(m, out, result, xml));
    }
}
