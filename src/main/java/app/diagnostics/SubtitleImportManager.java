/*
 * Holds the state shared by SubtitleImporter and ImportResultDelivery: the pending listener, the
 * cancelled flag, the current input stream and the set of imported files. The flag and the stream
 * are volatile so other threads see their updates, and the single-thread executor runs one task at
 * a time.
 */
package app.diagnostics;

import com.zennetra.player.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public final class SubtitleImportManager {
    public final MainActivity activity;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final MethodChannel importQueue;
    public boolean active;
    public MethodChannel.Result listener;
    public final HashSet<File> importedFiles = new HashSet<>();
    public volatile InputStream activeStream;
    public volatile boolean cancelled;

    public SubtitleImportManager(MainActivity activity, FlutterEngine binding) {
        this.activity = activity;
        importQueue = new MethodChannel(binding.dartExecutor.dartMessenger, "zennetra/subtitle-import");
        importQueue.setMethodCallHandler(new ChannelHandler(this, activity, 1));
    }

}
