/*
 * Hands the outcome of a SubtitleImporter run to the manager's listener, which it takes and
 * clears, so each listener is answered at most once.
 */
package app.diagnostics;

import java.io.File;
import java.util.HashMap;
import io.flutter.plugin.common.MethodChannel;

/** Delivers a background import result to the pending reply on the UI thread. */
public final class ImportResultDelivery implements Runnable {
    public final SubtitleImportManager m;
    public final File out;
    public final HashMap<String, String> result;
    public final boolean xml;

    public ImportResultDelivery(SubtitleImportManager m, File out, HashMap<String, String> result, boolean xml) {
        this.m = m;
        this.out = out;
        this.result = result;
        this.xml = xml;
    }

    public void run() {
        MethodChannel.Result l = m.listener;
        m.listener = null;
        // A cancelled import or a missing listener discards the copied file instead of reporting
        // it.
        if (m.cancelled || l == null) {
            if (out != null) out.delete();
            return;
        }
        if (result == null) {
            l.error("read", xml
                    ? "请选择不超过 4 MiB 的 XML 弹幕文件"
                    : "未能导入字幕，请选择不超过 64 MiB 的 SRT、ASS、SSA、VTT 或 SUP 文件", null);
            return;
        }
        // The file is recorded before the listener sees its path.
        m.importedFiles.add(out);
        l.success(result);
    }
}
