/*
 * Runnable whose work is chosen by kind, with payload cast by each case. Kind 7 ends a screenshot
 * save that failed in the background: it runs on the capture's main-looper handler and answers the
 * pending save with an error.
 */
package androidx.lifecycle;

import com.zennetra.player.ScreenshotCapture;

public final class w_2 implements Runnable {
    public final int kind;
    public final Object payload;

    public w_2(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                ScreenshotCapture capture = (ScreenshotCapture) payload;
                capture.finish(null, null, false, "截图保存失败，请重试");
                return;
            }
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
