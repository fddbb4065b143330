/*
 * Tells whether work was cancelled; its Source cancels it.
 */
package app.runtime;

public final class CancelToken {
    public static final class Source {
        public final CancelToken token = new CancelToken();

        public void cancel() {
            token.canceled = true;
        }
    }

    private volatile boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }
}
