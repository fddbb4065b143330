/*
 * Holds the listener to tell when a task completes.
 */
package app.tasks;

public final class CompletionEntry {
    public interface Listener {
        void onComplete();
    }

    public final Listener listener;

    public CompletionEntry(Listener listener) {
        this.listener = listener;
    }
}
