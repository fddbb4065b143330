/*
 * Pairs the event store with the scheduler that uploads its stored events again.
 */
package app.runtime;

import app.scheduling.UploadScheduler;
import app.store.SqlEventStore;

public final class EventRescheduler {
    public final SqlEventStore store;
    public final UploadScheduler scheduler;

    public EventRescheduler(SqlEventStore store, UploadScheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
