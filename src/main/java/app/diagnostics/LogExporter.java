/*
 * Serves the log-export method channel for the activity and replies exactly once per operation
 * through the stored ReplyHandler.
 */
package app.diagnostics;

import app.embedding.PluginBinding;
import app.messaging.EventSink;

import com.zennetra.player.MainActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LogExporter {
    public final MainActivity activity;
    public final EventSink client;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public c4.m_2 resultCallback;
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

    public LogExporter(MainActivity activity, PluginBinding binding) {
        this.activity = activity;
        client = new EventSink(binding.engine.messenger, "zennetra/log-export");
        client.setHandler(new ChannelHandler(this, activity, 0));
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
        c4.m_2 pendingResult = resultCallback;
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
