/*
 * Covers the HDR probe channel, the HDR surface platform view, and saving and opening video
 * screenshots under Robolectric with native graphics, so bitmaps, canvases and image readers hold
 * real pixels. Some calls answer only after work posted back to the main thread. dispatch sends
 * such a call straight to the messenger, and await drains the main looper until the reply lands.
 * Saved pictures are checked by registering output streams on the shadow content resolver and
 * decoding what was written there. tearDown switches real draw traversals off again because one
 * test turns them on for the whole process.
 */
package com.zennetra.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowView;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

/** The HDR probe channel, its surface platform view, and the video screenshot save and open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HdrScreenshotTest {
  private static final String HDR = "zennetra/native_hdr";
  private static final String SHOT = "zennetra/video_screenshot";

  @After public void tearDown() {
    ShadowView.setUseRealDrawTraversals(false);
  }

  private static Map<String, Object> args(Object... pairs) {
    Map<String, Object> map = new HashMap<>();
    // Arguments must come in key-then-value pairs, with every key a String.
    for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
    return map;
  }

  /** Sends a call whose reply comes later; await reads it. */
  private static ByteBuffer[] dispatch(MainActivity activity, String channel, String method, Object arguments) {
    ByteBuffer[] box = new ByteBuffer[1];
    activity.engine.messenger.handleMessageFromDart(channel,
        StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)), reply -> box[0] = reply);
    return box;
  }

  private static List<Object> await(ByteBuffer[] box) throws InterruptedException {
    // Polls at most 500 rounds and sleeps 10 ms after each empty round, giving a reply posted from
    // another thread about five seconds to arrive.
    for (int i = 0; i < 500 && box[0] == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (box[0] == null) Thread.sleep(10);
    }
    assertNotNull("no reply", box[0]);
    return StandardMethodCodec.INSTANCE.decodeEnvelope(box[0]);
  }

  private static byte[] png(int color) {
    // A 40 by 20 PNG of one colour; the 40 is the width that openScreenshot's answer is checked
    // against.
    Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  @Test
  public void capabilitiesDescribeTheDisplayWithoutAnOwner() {
    MainActivity activity = Launcher.start();

    Launcher.Reply reply = Launcher.send(activity, HDR, "capabilities", null);

    assertTrue(reply.toString(), reply.success);
    Map<?, ?> info = (Map<?, ?>) reply.value;
    // The display has id 0 and reports no HDR types here, yet the answer still includes a list of
    // anticipated audio types.
    assertEquals(35, info.get("sdk"));
    assertEquals(0, info.get("display"));
    assertEquals(Collections.emptyList(), info.get("hdrTypes"));
    assertTrue(info.get("anticipatedAudioTypes") instanceof List);
  }

  @Test
  public void watchProbeAndStopFollowTheOwner() {
    MainActivity activity = Launcher.start();
    List<MethodCall> events = Launcher.listen(activity, HDR);

    // watch with no owner is refused with code output.
    Launcher.Reply noOwner = Launcher.send(activity, HDR, "watch", Collections.emptyMap());
    assertEquals("output", noOwner.code);

    assertTrue(Launcher.send(activity, HDR, "watch", args("owner", 5L)).success);
    // With owner 5 watching, a display size change must raise a changed event of kind display that
    // names the owner.
    ShadowDisplayManager.changeDisplay(0, "w480dp-h800dp");
    shadowOf(Looper.getMainLooper()).idle();
    MethodCall changed = events.get(events.size() - 1);
    assertEquals("changed", changed.method);
    assertEquals(5L, ((Map<?, ?>) changed.arguments).get("owner"));
    assertEquals("display", ((Map<?, ?>) changed.arguments).get("kind"));

    // No native library registers the view's surface here, so no view carries token 7.
    Launcher.Reply probe = Launcher.send(activity, HDR, "probe", args("owner", 5L, "token", 7L, "transfer", "pq"));
    // probe answers a status map rather than failing when no surface carries the token.
    assertEquals(Collections.singletonMap("status", "surface-unavailable"), probe.value);
    // pause is not a method of this channel.
    assertFalse(Launcher.send(activity, HDR, "pause", args("owner", 5L)).implemented);

    Launcher.Reply stop = Launcher.send(activity, HDR, "stop", args("owner", 5L));
    assertTrue(stop.success);
    // stop empties the owner set, and a later display change adds no event.
    assertTrue(activity.nativeHdrBridge.ownerIds.isEmpty());
    int count = events.size();
    ShadowDisplayManager.changeDisplay(0, "w500dp-h800dp");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(count, events.size());
  }

  @Test
  public void surfaceViewIsShownThroughThePlatformViewsChannel() {
    MainActivity activity = Launcher.start();
    List<MethodCall> events = Launcher.listen(activity, HDR);
    String views = "flutter/platform_views";
    String type = "zennetra/native_hdr_surface";

    // Creation goes through the platform views channel, with the HDR surface view type and owner 3
    // in the creation params.
    Launcher.Reply created = Launcher.send(activity, views, "create", args("id", 3, "viewType", type, "params", args("owner", 3)));

    assertTrue(created.toString(), created.success);
    HdrSurfaceView surface = activity.nativeHdrBridge.surfaceEntries.get(3);
    assertTrue(surface.surfaceView.isAttachedToWindow());
    // A 640 by 360 surface change is recorded on the entry and reported to Dart as a surface
    // event.
    shadowOf(surface.surfaceView).getFakeSurfaceHolder().emitSurfaceChanged(43, 640, 360);
    assertEquals(640, surface.surfaceWidth);
    assertEquals("surface", events.get(events.size() - 1).method);
    // Owner 0 is refused as invalid, and no entry is kept for view 4.
    Launcher.Reply refused = Launcher.send(activity, views, "create", args("id", 4, "viewType", type, "params", args("owner", 0)));
    assertEquals("Invalid HDR owner", refused.message);
    assertFalse(activity.nativeHdrBridge.surfaceEntries.containsKey(4));

    // dispose marks the entry released, detaches its SurfaceView and drops it from the map.
    assertTrue(Launcher.send(activity, views, "dispose", args("id", 3)).success);
    assertTrue(surface.released);
    assertFalse(surface.surfaceView.isAttachedToWindow());
    assertFalse(activity.nativeHdrBridge.surfaceEntries.containsKey(3));
  }

  @Test
  public void saveWritesTheTextureFrameToTheGallery() throws Exception {
    ShadowView.setUseRealDrawTraversals(true);
    MainActivity activity = Launcher.start();
    // Before any texture is registered, a save by owner and token fails with code frame, and open
    // is not implemented on this channel.
    assertEquals("frame", Launcher.send(activity, SHOT, "save", args("owner", 5L, "token", 1L)).code);
    assertFalse(Launcher.send(activity, SHOT, "open", null).implemented);

    // A video texture with a 64x36 surface.
    ImageReader reader = ImageReader.newInstance(64, 36, PixelFormat.RGBA_8888, 2);
    Surface frame = reader.getSurface();
    Canvas canvas = frame.lockCanvas(null);
    canvas.drawColor(Color.RED);
    frame.unlockCanvasAndPost(canvas);
    texture.TextureEntry entry = new texture.TextureEntry();
    entry.textureId = 9;
    entry.handle = 4;
    entry.surface = frame;
    entry.width = 64;
    entry.height = 36;
    // REGISTRY is walked under the TextureEntry class lock, so the entry is added under that lock.
    // The local reference keeps it alive as a key of the weak map.
    synchronized (texture.TextureEntry.class) {
      texture.TextureEntry.REGISTRY.put(entry, Boolean.TRUE);
    }
    ByteArrayOutputStream gallery = new ByteArrayOutputStream();
    // The gallery write is captured by registering a stream for the images collection URI with id
    // 1.
    shadowOf(activity.getContentResolver()).registerOutputStream(
        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);

    // Saving by texture id 9 must find the entry registered above.
    Launcher.Reply reply = Launcher.send(activity, SHOT, "save", args("texture", 9L));

    assertTrue(reply.toString(), reply.success);
    Map<?, ?> saved = (Map<?, ?>) reply.value;
    // The reply gives the relative location, reports the picture as not Ultra HDR, and includes a
    // preview that decodes.
    assertEquals("Pictures/Zennetra", saved.get("location"));
    assertEquals(false, saved.get("ultraHdr"));
    assertNotNull(BitmapFactory.decodeByteArray((byte[]) saved.get("preview"), 0, ((byte[]) saved.get("preview")).length));
    // The written image keeps the surface's 64 by 36 size.
    Bitmap written = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
    assertEquals(64, written.getWidth());
    assertEquals(36, written.getHeight());
    // The first update sets is_pending to 0, which makes the MediaStore item visible after its
    // bytes are written.
    assertEquals(0, (int) shadowOf(activity.getContentResolver()).getUpdateStatements().get(0)
        .getContentValues().getAsInteger("is_pending"));
  }

  @Test
  public void pickerResult7106CopiesTheSnapshot() throws Exception {
    MainActivity activity = Launcher.start();
    ScreenshotCapture capture = activity.screenshotCapture;
    // A real PNG in the cache directory serves as the finished snapshot that the picker step will
    // copy.
    File snapshot = File.createTempFile("shot", ".png", activity.getCacheDir());
    byte[] picture = png(Color.BLUE);
    Files.write(snapshot.toPath(), picture);
    Object[] answer = new Object[1];
    // pendingResult receives the final answer; an error stores its code in place of a value.
    capture.pendingResult = new MethodChannel.Result() {
      @Override public void success(Object result) { answer[0] = result; }
      @Override public void error(String code, String message, Object details) { answer[0] = code; }
      @Override public void notImplemented() { }
    };
    // The picker step that a save takes before API 29.
    new app.diagnostics.DispatchTask(capture, snapshot, "Sampleplay-1.png",
        new app.capture.PixelCallbacks(null, 64, 36, () -> true), 3).run();
    // The step starts ACTION_CREATE_DOCUMENT with request code 7106. While that picker is pending,
    // a new save is refused as busy.
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(7106, picker.requestCode);
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
    assertEquals("busy", Launcher.send(activity, SHOT, "save", args("texture", 9L)).code);

    Uri target = Uri.parse("content://documents/shot.png");
    ByteArrayOutputStream chosen = new ByteArrayOutputStream();
    // The chosen document's stream is registered before the result arrives so the copy has
    // somewhere to write.
    shadowOf(activity.getContentResolver()).registerOutputStream(target, chosen);
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(target));
    // The answer arrives through a post, so the looper is drained in 10 ms rounds, up to 500,
    // until pendingResult is called.
    for (int i = 0; i < 500 && answer[0] == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }

    // The answer has an empty location and no Ultra HDR. The document holds the PNG byte for byte,
    // the temporary file is gone, and capture.file is cleared.
    assertEquals(args("location", "", "ultraHdr", false), answer[0]);
    assertArrayEquals(picture, chosen.toByteArray());
    assertFalse(snapshot.exists());
    assertNull(capture.file);
  }

  @Test
  public void ultraHdrBaseKeepsTheColoursOfAGivenSdrImage() throws Exception {
    // An 8 by 8 SDR image of one colour is the base given for the Ultra HDR JPEG made from a PQ
    // float bitmap.
    Bitmap sdr = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    sdr.eraseColor(Color.rgb(200, 100, 50));
    File jpeg = File.createTempFile("ultra-hdr", ".jpg");
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpeg)) {
      app.diagnostics.HdrBitmapUtil.writeUltraHdrJpeg(
          app.diagnostics.HdrBitmapUtil.createFloatBitmap(8, 8, "pq"), "pq", out, sdr);
    }

    byte[] bytes = Files.readAllBytes(jpeg.toPath());
    // Decoding as an ordinary bitmap reads the SDR base. Each channel must stay within 4 of the
    // given colour, which allows for JPEG loss.
    int pixel = BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(4, 4);
    assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 200) <= 4
        && Math.abs(Color.green(pixel) - 100) <= 4 && Math.abs(Color.blue(pixel) - 50) <= 4);
  }

  @Test
  public void openScreenshotReadsThePickedImage() throws Exception {
    MainActivity activity = Launcher.start();

    // openScreenshot on the log export channel answers only after its picker returns, so the call
    // is dispatched and awaited.
    ByteBuffer[] box = dispatch(activity, "zennetra/log-export", "openScreenshot", null);
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(7104, picker.requestCode);
    assertEquals("image/*", picker.intent.getType());
    assertEquals("busy", Launcher.send(activity, "zennetra/log-export", "openScreenshot", null).code);

    Uri image = Uri.parse("content://documents/picked.png");
    // The supplier builds a fresh stream on each open, so the image can be read more than once.
    shadowOf(activity.getContentResolver()).registerInputStreamSupplier(image,
        () -> new ByteArrayInputStream(png(Color.GREEN)));
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
    List<Object> reply = await(box);

    // The first envelope element is 0, and the second holds image bytes whose decoded width
    // matches the 40-pixel PNG.
    assertEquals(0, reply.get(0));
    byte[] jpeg = (byte[]) reply.get(1);
    Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    assertEquals(40, decoded.getWidth());
  }
}
