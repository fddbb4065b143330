/*
 * Serves the log-export method channel for the activity and replies exactly once per operation
 * through the stored ReplyHandler.
 */
package app.diagnostics;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodChannel;

import com.zennetra.player.MainActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import io.flutter.plugin.common.MethodChannel;

public final class LogExporter {
    public final MainActivity activity;
    public final MethodChannel client;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public MethodChannel.Result resultCallback;
    public File tempFile;
    public boolean busy;
    /**
     * Marks the current read as a screenshot read.
     */
    public boolean pending;
    /**
     * Marks the current operation as a read; finish uses it to pick the read or write error code.
     */
    public boolean readMode;
    public boolean closed;

    public LogExporter(MainActivity activity, FlutterPluginBinding binding) {
        this.activity = activity;
        client = new MethodChannel(binding.engine.messenger, "zennetra/log-export");
        client.setMethodCallHandler(new ChannelHandler(this, activity, 0));
    }

    /**
     * Clears every flag and deletes any temp file before replying, so cleanup still happens when
     * the exporter is closed or no reply is waiting. readMode is captured before it is cleared and
     * chooses the read or write error code.
     */
    public final void finish(Object result, String error) {
        final boolean wasRead = readMode;
        busy = false;
        readMode = false;
        pending = false;
        MethodChannel.Result pendingResult = resultCallback;
        resultCallback = null;
        File temp = tempFile;
        if (temp != null) {
            temp.delete();
            tempFile = null;
        }
        if (closed || pendingResult == null) {
            return;
        }
        if (error == null) {
            pendingResult.success(result);
        } else {
            pendingResult.error(wasRead ? "read" : "write", error, null);
        }
    }

}
