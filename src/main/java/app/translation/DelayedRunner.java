/*
 * Runs update() on its DownloadTask; both kind branches make the same call, so kind does not
 * change behaviour.
 */
package app.translation;

public final class DelayedRunner implements Runnable {
    public final int kind;
    public final DownloadTask target;

    public DelayedRunner(DownloadTask target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                this.target.update();
                return;
            default:
                this.target.update();
                return;
        }
    }
}
