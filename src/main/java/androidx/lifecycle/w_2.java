/*
 * A deferred action chosen by kind. Kind 7 ends a screenshot save that failed in the background:
 * it runs on the capture's main-looper handler and answers the pending save with an error.
 */
package androidx.lifecycle;

import com.zennetra.player.ScreenshotCapture;

public final class w_2 implements Runnable {
    public final int kind;
    public final Object target;

    public w_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                ((ScreenshotCapture) target).finish(null, null, false, "截图保存失败，请重试");
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
