/*
 * Handles calls from two channels in one class, and the mode set by the constructor picks the
 * branch in onMethodCall. Mode 0 serves the HDR bridge: it reports display information, tracks the
 * watching owners and the display listener they need, starts HDR probes on the bridge executor, and
 * releases an owner's views on stop. Any other mode serves screenshot saves: it finds a live frame
 * source, builds a cropped and scaled destination bitmap and hands it to PixelCopy, and
 * FrameCaptureCallback receives the result. Shared state lives on NativeHdrBridge (destroyed,
 * ownerIds, surfaceEntries, probeRunning) and on ScreenshotCapture (closed, pendingResult).
 */
package com.zennetra.player;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.Surface;

import app.capture.PixelCallbacks;

import io.flutter.plugin.common.MethodCall;

import app.diagnostics.FrameCaptureCallback;
import app.diagnostics.HdrBitmapUtil;

import texture.TextureEntry;
import texture.TextureRelease;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import io.flutter.plugin.common.MethodChannel;

public final class ChannelCallHandler implements MethodChannel.MethodCallHandler {
    /**
     * Chooses the branch in onMethodCall: the MainActivity constructor sets 0 and the
     * ScreenshotCapture constructor sets 1, and any value other than 0 takes the screenshot branch.
     */
    public final int mode;
    public final NativeHdrBridge bridge;
    /**
     * Holds either the ScreenshotCapture or the MainActivity, and onMethodCall casts it back
     * according to mode.
     */
    public final Object target;

    public ChannelCallHandler(ScreenshotCapture screenshotCapture, NativeHdrBridge nativeHdrBridge) {
        this.mode = 1;
        this.target = screenshotCapture;
        this.bridge = nativeHdrBridge;
    }

    public ChannelCallHandler(NativeHdrBridge nativeHdrBridge, MainActivity mainActivity) {
        this.mode = 0;
        this.bridge = nativeHdrBridge;
        this.target = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result replyHandler) {
        switch (this.mode) {
            case 0:
                NativeHdrBridge hdrBridge = this.bridge;
                MainActivity mainActivity = (MainActivity) this.target;
                // Once the bridge is destroyed, every call in this branch hands null to
                // replyHandler.success before any argument is read.
                if (hdrBridge.destroyed) {
                    replyHandler.success(null);
                    return;
                }
                // capabilities is handled before the owner check, so it needs no owner argument.
                if (methodCall.method.equals("capabilities")) {
                    replyHandler.success(hdrBridge.buildDisplayInfo(mainActivity.getWindow().getDecorView()));
                    return;
                }
                Number owner = (Number) methodCall.argument("owner");
                // Owner ids must be positive. A missing, zero or negative owner stops watch,
                // probe, stop and unrecognised calls here with the "output" error.
                if (owner == null || owner.longValue() <= 0) {
                    replyHandler.error("output", "缺少播放输出标识", null);
                    return;
                }
                if (methodCall.method.equals("watch")) {
                    // The emptiness check comes before the add, so the display listener is
                    // registered on the main looper only when the first owner arrives. A repeated
                    // watch finds the collection non-empty and does not register it again.
                    if (hdrBridge.ownerIds.isEmpty()) {
                        hdrBridge.displayManager.registerDisplayListener(hdrBridge.displayListener, new Handler(Looper.getMainLooper()));
                    }
                    hdrBridge.ownerIds.add(owner.longValue());
                    replyHandler.success(hdrBridge.buildDisplayInfo(mainActivity.getWindow().getDecorView()));
                    return;
                }
                if (methodCall.method.equals("probe")) {
                    Number token = (Number) methodCall.argument("token");
                    String transfer = (String) methodCall.argument("transfer");
                    HdrSurfaceView view = null;
                    // The loop scans every entry without breaking, so if two live views share an
                    // owner and token, the last one seen wins. A missing or non-positive token
                    // matches nothing.
                    for (HdrSurfaceView hdrSurfaceView : hdrBridge.surfaceEntries.values()) {
                        if (!hdrSurfaceView.released && hdrSurfaceView.owner == owner.longValue() && token != null && token.longValue() > 0 && hdrSurfaceView.token == token.longValue()) {
                            view = hdrSurfaceView;
                        }
                    }
                    // A probe needs a matching view, an owner that has called watch and not stop,
                    // and a transfer of "pq" or "hlg". Anything else is reported as the
                    // surface-unavailable status rather than through replyHandler.error.
                    if (view == null || !hdrBridge.ownerIds.contains(owner.longValue()) || (!"pq".equals(transfer) && !"hlg".equals(transfer))) {
                        HashMap hashMap = new HashMap();
                        hashMap.put("status", "surface-unavailable");
                        replyHandler.success(hashMap);
                        return;
                    }
                    // probeRunning lets only one probe run at a time. The flag is claimed here and
                    // cleared by ProbeTask when it finishes, so a probe that arrives in between
                    // gets probe-busy.
                    if (!hdrBridge.probeRunning.compareAndSet(false, true)) {
                        HashMap hashMap2 = new HashMap();
                        hashMap2.put("status", "probe-busy");
                        replyHandler.success(hashMap2);
                        return;
                    }
                    // Nothing is answered here. ProbeTask runs on the bridge executor and posts
                    // ProbeResultTask to the main looper, which answers.
                    hdrBridge.executor.execute(new ProbeTask(hdrBridge, view, token.longValue(), view.surfaceView.getHolder().getSurface(), transfer, replyHandler));
                    return;
                }
                // Any call other than the four handled ones reaches replyHandler.notImplemented
                // here, but only after it has passed the owner check above.
                if (!methodCall.method.equals("stop")) {
                    replyHandler.notImplemented();
                    return;
                }
                hdrBridge.ownerIds.remove(owner.longValue());
                // The loop iterates a copy because release() removes each view from surfaceEntries
                // while the loop runs.
                Iterator snapshot = new ArrayList(hdrBridge.surfaceEntries.values()).iterator();
                while (snapshot.hasNext()) {
                    HdrSurfaceView ownedView = (HdrSurfaceView) snapshot.next();
                    if (ownedView.owner == owner.longValue()) {
                        ownedView.release();
                    }
                }
                // The display listener is unregistered once the last watching owner stops.
                if (hdrBridge.ownerIds.isEmpty()) {
                    hdrBridge.displayManager.unregisterDisplayListener(hdrBridge.displayListener);
                }
                replyHandler.success(null);
                return;
            default:
                ScreenshotCapture screenshotCapture = (ScreenshotCapture) this.target;
                NativeHdrBridge nativeHdrBridge = this.bridge;
                // The screenshot branch handles save and nothing else.
                if (!methodCall.method.equals("save")) {
                    replyHandler.notImplemented();
                    return;
                }
                // Only one save can be outstanding: pendingResult is set just before the PixelCopy
                // request and cleared by finish.
                if (screenshotCapture.closed || screenshotCapture.pendingResult != null) {
                    replyHandler.error("busy", "截图正在保存", null);
                    return;
                }
                Number ownerArg = (Number) methodCall.argument("owner");
                Number tokenArg = (Number) methodCall.argument("token");
                Number textureArg = (Number) methodCall.argument("texture");
                Number coverAspect = (Number) methodCall.argument("coverAspect");
                String transferArg = (String) methodCall.argument("transfer");
                byte[] overlayPng = (byte[]) methodCall.argument("overlayPng");
                // Owner plus token selects a player surface; without both, a texture id selects a
                // registered TextureEntry. With neither, surfaceResource stays null and the frame
                // error follows.
                boolean fromSurface = ownerArg != null && tokenArg != null;
                PixelCallbacks surfaceResource = null;
                if (fromSurface) {
                    long ownerId = ownerArg.longValue();
                    long tokenId = tokenArg.longValue();
                    if (!nativeHdrBridge.destroyed && tokenId > 0) {
                        Iterator surfaceIterator = nativeHdrBridge.surfaceEntries.values().iterator();
                        while (true) {
                            if (!surfaceIterator.hasNext()) {
                                break;
                            }
                            HdrSurfaceView candidate = (HdrSurfaceView) surfaceIterator.next();
                            // The first live, visible view with this owner and token is used. Its
                            // current surface size is captured, and SurfaceValidityCheck later
                            // compares against that size.
                            if (!candidate.released && candidate.owner == ownerId && candidate.token == tokenId && candidate.surfaceView.isShown()) {
                                Surface surface = candidate.surfaceView.getHolder().getSurface();
                                int width = candidate.surfaceWidth;
                                int height = candidate.surfaceHeight;
                                surfaceResource = new PixelCallbacks(surface, width, height, new SurfaceValidityCheck(nativeHdrBridge, candidate, tokenId, width, height));
                                break;
                            }
                        }
                    }
                } else if (textureArg != null) {
                    long textureId = textureArg.longValue();
                    // The registry is walked under the TextureEntry class lock and each entry is
                    // read under its own lock, so released, handle and surface are read together
                    // for that entry.
                    synchronized (TextureEntry.class) {
                        Iterator<TextureEntry> textureIterator = TextureEntry.REGISTRY.keySet().iterator();
                        while (true) {
                            if (!textureIterator.hasNext()) {
                                break;
                            }
                            TextureEntry entry = textureIterator.next();
                            synchronized (entry.lock) {
                                if (!entry.released && entry.textureId == textureId && entry.handle != 0 && entry.surface != null) {
                                    surfaceResource = new PixelCallbacks(entry.surface, entry.width, entry.height, new TextureRelease(entry, entry.handle));
                                    break;
                                }
                            }
                        }
                    }
                }
                // Rejects a missing source, an invalid Surface, or a side under 2 pixels. This
                // happens before pendingResult is claimed, so a rejection leaves the capture free
                // for the next save.
                if (surfaceResource == null || !surfaceResource.surface.isValid() || surfaceResource.width < 2 || surfaceResource.height < 2) {
                    replyHandler.error("frame", "当前画面尚不可截图", null);
                    return;
                }
                // Claimed before the copy starts so that finish can find the reply.
                screenshotCapture.pendingResult = replyHandler;
                // A missing aspect becomes 0, and the finite-and-positive test below then keeps
                // the whole frame. A missing transfer defaults to pq.
                double aspect = coverAspect == null ? 0.0d : coverAspect.doubleValue();
                String transfer = transferArg == null ? "pq" : transferArg;
                int frameWidth = surfaceResource.width;
                int frameHeight = surfaceResource.height;
                Rect rect = new Rect(0, 0, frameWidth, frameHeight);
                // Crop to the cover aspect ratio, centred in the frame.
                if (Double.isFinite(aspect) && aspect > 0.0d) {
                    double widthValue = frameWidth;
                    double heightValue = frameHeight;
                    // For a 1920x1080 frame and aspect 1.0, the width is min(1920, 1080) = 1080
                    // and the height is min(1080, 1920) = 1080. That gives left 420, top 0 and
                    // Rect(420, 0, 1500, 1080). Math.max keeps each side at least 1 when the
                    // aspect is extreme.
                    int cropWidth = Math.max(1, (int) Math.round(Math.min(widthValue, heightValue * aspect)));
                    int cropHeight = Math.max(1, (int) Math.round(Math.min(heightValue, widthValue / aspect)));
                    int left = (frameWidth - cropWidth) / 2;
                    int top = (frameHeight - cropHeight) / 2;
                    rect = new Rect(left, top, cropWidth + left, cropHeight + top);
                }
                // Limit the longer side of the copy to 4096 pixels.
                double scale = Math.min(1.0d, 4096.0d / Math.max(rect.width(), rect.height()));
                Bitmap bitmap = null;
                try {
                    // For example, an 8192x4320 crop gives a scale of 4096/8192 = 0.5 and a
                    // 4096x2160 bitmap. Crops already within 4096 keep a scale of 1.
                    int bitmapWidth = Math.max(1, (int) Math.round(rect.width() * scale));
                    int bitmapHeight = Math.max(1, (int) Math.round(rect.height() * scale));
                    // The float bitmap from HdrBitmapUtil is used only for player surfaces on API
                    // 34 and later. Texture sources, and player surfaces on older releases, copy
                    // into ARGB_8888.
                    bitmap = fromSurface && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? HdrBitmapUtil.createFloatBitmap(bitmapWidth, bitmapHeight, transfer) : Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    // The result arrives in FrameCaptureCallback on the capture's main-looper
                    // handler, and onMethodCall returns without answering.
                    PixelCopy.request(surfaceResource.surface, rect, bitmap, new FrameCaptureCallback(bitmap, screenshotCapture, surfaceResource, transfer, fromSurface, overlayPng), screenshotCapture.handler);
                    return;
                } catch (RuntimeException | OutOfMemoryError ignored) {
                    // If allocating the bitmap or starting the copy fails, any bitmap is recycled
                    // and the error goes through finish, which also clears pendingResult.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    screenshotCapture.finish(null, null, false, "未能取得当前视频画面，请重试");
                    return;
                }
        }
    }
}
