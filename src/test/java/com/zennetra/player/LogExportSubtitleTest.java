/*
 * Drives the log-export and subtitle-import channels of a launched MainActivity under Robolectric,
 * answering each document picker with a content URI that the test itself serves. Docs reports a
 * name and size for each URI from its static FILES map. doc() also registers a byte stream for the
 * same URI with the shadow content resolver, so the code under test can read both the size and the
 * content. pick() posts the picker's answer to the main looper before it sends the call, so the
 * answer is delivered after the call has started an activity for result. Tests check each reply's
 * value, error code or message, and the files that were copied.
 */
package com.zennetra.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LogExportSubtitleTest {
  private static final String LOG = "zennetra/log-export";
  private static final String SUB = "zennetra/subtitle-import";

  /** The documents the pickers choose from, as content://docs/NAME; this provider answers their name and size. */
  public static final class Docs extends ContentProvider {
    /**
     * Keyed by the URI's last path segment and filled by doc(). query() reads the length from
     * here, so a name must go through doc() before a picker returns its URI.
     */
    static final Map<String, byte[]> FILES = new HashMap<>();

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
      // SIZE is the byte array's length. For example, doc("big.json", new byte[65537]) makes query
      // answer the row ("big.json", 65537).
      cursor.addRow(new Object[] {uri.getLastPathSegment(), FILES.get(uri.getLastPathSegment()).length});
      return cursor;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  private MainActivity activity;

  @Before
  public void setUp() {
    Robolectric.setupContentProvider(Docs.class, "docs");
    activity = Launcher.start();
  }

  private Uri doc(String name, byte[] content) {
    Uri uri = Uri.parse("content://docs/" + name);
    Docs.FILES.put(name, content);
    // The supplier builds a new stream on each open, so the same document can be read more than
    // once.
    shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
    return uri;
  }

  /** Sends a call that starts a picker, and answers the picker with uri once it has started. */
  private Launcher.Reply pick(String channel, String method, Object arguments, Uri uri) {
    // Posted before the call is sent, so it runs on a later pass of the main looper. By then the
    // picker must have been started. It takes the next activity started for result and answers it
    // with RESULT_OK and uri as the data.
    new Handler(Looper.getMainLooper()).post(() -> {
      ShadowActivity shadow = shadowOf(activity);
      shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
    });
    return Launcher.send(activity, channel, method, arguments);
  }

  @Test
  public void saveCopiesThePreparedLogIntoThePickedDocument() throws IOException {
    // "prepare" answers a file path. The test writes the log content there itself, so the save
    // later has something to copy.
    String path = (String) Launcher.send(activity, LOG, "prepare", null).value;
    Files.write(new File(path).toPath(), "log line".getBytes(StandardCharsets.UTF_8));
    // A ".txt" name is refused by saveSettings with the code "name", while save accepts the same
    // name below.
    assertEquals("name", Launcher.send(activity, LOG, "saveSettings", "a.txt").code);

    Uri uri = Uri.parse("content://docs/out.txt");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Whatever the save writes to this URI lands in out, which is then compared as UTF-8 text.
    shadowOf(activity.getContentResolver()).registerOutputStream(uri, out);

    Launcher.Reply reply = pick(LOG, "save", "a.txt", uri);

    assertEquals(reply.toString(), true, reply.value);
    assertEquals("log line", out.toString("UTF-8"));
    // After the copy the prepared file is removed, so a path from prepare serves one save.
    assertFalse(new File(path).exists());
  }

  @Test
  public void openSettingsAnswersTheFileBytesAndRefusesAFileOverSixtyFourKiB() {
    byte[] settings = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
    Launcher.Reply reply = pick(LOG, "openSettings", null, doc("s.json", settings));
    assertArrayEquals(settings, (byte[]) reply.value);

    // 65537 is 64 KiB (65536) plus one byte, the smallest size that should be refused.
    Launcher.Reply refused = pick(LOG, "openSettings", null, doc("big.json", new byte[65537]));
    assertEquals("read", refused.code);
  }

  @Test
  public void pickImportsASupSubtitle() throws IOException {
    // The extension is given in mixed case, "Sup", and still maps to hdmv_pgs_subtitle. The
    // returned path holds a copy of the same three bytes.
    Map<?, ?> result = (Map<?, ?>) pick(SUB, "pick", null, doc("Movie.EN.Sup", new byte[] {1, 2, 3})).value;
    assertEquals("Movie.EN.Sup", result.get("name"));
    assertEquals("hdmv_pgs_subtitle", result.get("codec"));
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File((String) result.get("path")).toPath()));
  }

  @Test
  public void pickDanmakuImportsXml() {
    Map<?, ?> result = (Map<?, ?>) pick(SUB, "pickDanmaku", null, doc("d.xml", "<i/>".getBytes(StandardCharsets.UTF_8))).value;
    assertEquals("xml", result.get("codec"));
  }

  @Test
  public void pickRefusesAnotherFormat() {
    // pick does not accept an .xml document. That format is only tested through pickDanmaku. The
    // refusal message names the 64 MiB limit.
    Launcher.Reply reply = pick(SUB, "pick", null, doc("d.xml", new byte[] {1}));
    assertEquals("read", reply.code);
    assertTrue(reply.message, reply.message.contains("64 MiB"));
  }

  @Test
  public void pickDanmakuRefusesAFileOverFourMiB() {
    // 4194305 is 4 MiB (4194304) plus one byte, just past the danmaku limit.
    Launcher.Reply reply = pick(SUB, "pickDanmaku", null, doc("big.xml", new byte[4194305]));
    assertEquals("read", reply.code);
    assertTrue(reply.message, reply.message.contains("4 MiB"));
  }
}
