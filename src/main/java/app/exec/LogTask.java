/*
 * Hands one log event to the download service's contributors when run.
 */
package app.exec;

import app.runtime.ApiEvent;
import app.runtime.DownloadService;
import app.translation.DiscBridgeHolder;

/**
 * Captures one log call so that it can be queued and run later, on whatever executor it is handed
 * to.
 */
public final class LogTask implements Runnable {
    public final DownloadService service;
    public final DiscBridgeHolder holder;
    public final ApiEvent event;
    public final String tag;
    public final int level;
    public final boolean urgent;

    public LogTask(DownloadService service, DiscBridgeHolder holder, ApiEvent event, String tag, int level, boolean urgent) {
        this.service = service;
        this.holder = holder;
        this.event = event;
        this.tag = tag;
        this.level = level;
        this.urgent = urgent;
    }

    @Override
    public void run() {
        // Reads service.contributor at run time, not at construction, and passes it only the
        // holder.
        service.contributor.dispatch(holder);
    }
}
