/*
 * Checks the disc channel of MainActivity together with the loopback HTTP server it opens for a
 * session. setUp writes a folder holding a BDMV/STREAM clip of 300000 patterned bytes. open sends
 * that folder with a session id and returns the URL being served. fetch then speaks raw HTTP over
 * a socket and splits the answer into head and body, so status lines, headers and exact bytes can
 * be compared with the file. The tests cover whole and ranged reads, refused requests, a native
 * read failure reported to Dart, and close.
 */
package com.zennetra.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import io.flutter.plugin.common.MethodCall;

/** Original-disc playback through the zennetra/disc channel and the loopback clip server. */
@RunWith(RobolectricTestRunner.class)
public class DiscBridgeTest {
    private static final String CHANNEL = "zennetra/disc";

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity activity;
    private File disc;
    private byte[] clip;

    @Before public void setUp() throws IOException {
        activity = Launcher.start();
        disc = temp.newFolder("disc");
        File stream = new File(disc, "BDMV/STREAM");
        assertTrue(stream.mkdirs());
        // Larger than the first 256 KiB chunk, so a whole fetch takes two native reads.
        clip = new byte[300000];
        // The pattern keeps neighbouring bytes different, so a wrong offset or a badly joined
        // chunk fails the byte comparison.
        for (int i = 0; i < clip.length; i++) clip[i] = (byte) (i * 31 + i / 7);
        try (FileOutputStream out = new FileOutputStream(new File(stream, "00001.m2ts"))) {
            out.write(clip);
        }
    }

    private Launcher.Reply call(String method, Map<String, Object> arguments) {
        return Launcher.send(activity, CHANNEL, method, arguments);
    }

    private String open(String sid) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("path", disc.getPath());
        arguments.put("sessionId", sid);
        Launcher.Reply reply = call("open", arguments);
        // The reply's message is the failure text, so a refused open shows why.
        assertTrue(reply.message, reply.success);
        return (String) reply.value;
    }

    /** Sends one raw request to the server and gives the response's head and body. */
    private static Object[] fetch(String url, String request) throws IOException {
        int port = Integer.parseInt(url.substring("http://127.0.0.1:".length(), url.indexOf('/', 17)));
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // A ten-second read timeout keeps a server that never closes from hanging the test.
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until end of stream, so each response is complete only once the server closes
            // the connection.
            for (int n; (n = in.read(buffer)) >= 0; ) all.write(buffer, 0, n);
            byte[] bytes = all.toByteArray();
            // ISO-8859-1 maps each byte to one char, so the index of the blank line in the text is
            // also the byte offset where the body starts.
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            int end = text.indexOf("\r\n\r\n");
            // With no blank line, as in an empty answer, the whole text is the head and the body
            // is empty.
            if (end < 0) return new Object[]{text, new byte[0]};
            return new Object[]{text.substring(0, end), Arrays.copyOfRange(bytes, end + 4, bytes.length)};
        }
    }

    private static String get(String path, String version, String headers) {
        // The request ends with the blank line; each extra header passed in must carry its own
        // CRLF.
        return "GET " + path + " " + version + "\r\nHost: 127.0.0.1\r\n" + headers + "\r\n";
    }

    @Test public void activityCreatesTheBridgeOnItsChannel() {
        assertNotNull(activity.discBridge);
        // The bridge exists after launch and answers eject as not implemented.
        assertFalse(call("eject", null).implemented);
    }

    @Test public void openAnswersTheLoopbackUrlOfTheSession() {
        String url = open("s1");
        // The URL carries the session id, so each session's clips sit under their own path.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:[0-9]+/s1/clip/"));
        assertEquals("s1", activity.discBridge.sessionId);
    }

    @Test public void openOfAFolderWithNoDiscFails() throws IOException {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("path", temp.newFolder("empty").getPath());
        arguments.put("sessionId", "s1");
        Launcher.Reply reply = call("open", arguments);
        // An empty folder is refused with code disc.
        assertFalse(reply.success);
        assertEquals("disc", reply.code);
    }

    @Test public void clientFetchesASegmentWholeAndByRange() throws IOException {
        String url = open("s1");
        // An HTTP/1.0 request still gets an HTTP/1.1 200 status line and all 300000 bytes, the
        // case that spans two native reads.
        Object[] whole = fetch(url, get("/s1/clip/00001.m2ts", "HTTP/1.0", ""));
        assertTrue((String) whole[0], ((String) whole[0]).startsWith("HTTP/1.1 200 OK"));
        assertArrayEquals(clip, (byte[]) whole[1]);

        // An open-ended range from 299990 asks for the last 10 bytes and is answered 206 with
        // Content-Range 299990-299999 of 300000.
        Object[] part = fetch(url, get("/s1/clip/00001.m2ts", "HTTP/1.1", "Range: bytes=299990-\r\n"));
        String head = (String) part[0];
        assertTrue(head, head.startsWith("HTTP/1.1 206 Partial Content"));
        assertTrue(head, head.contains("Content-Range: bytes 299990-299999/300000"));
        assertArrayEquals(Arrays.copyOfRange(clip, 299990, 300000), (byte[]) part[1]);

        // HEAD reports the full length but sends no body.
        Object[] head2 = fetch(url, "HEAD /s1/clip/00001.m2ts HTTP/1.1\r\n\r\n");
        assertTrue((String) head2[0], ((String) head2[0]).contains("Content-Length: 300000"));
        assertEquals(0, ((byte[]) head2[1]).length);
    }

    @Test public void badRequestsAreRefused() throws IOException {
        String url = open("s1");
        // An unsupported HTTP version gets 400, an unknown method gets 404, and two Range headers
        // in one request get 400.
        assertTrue(((String) fetch(url, get("/s1/clip/00001.m2ts", "HTTP/2", ""))[0]).startsWith("HTTP/1.1 400"));
        assertTrue(((String) fetch(url, "PROPFIND /s1/clip/00001.m2ts HTTP/1.1\r\n\r\n")[0])
                .startsWith("HTTP/1.1 404"));
        assertTrue(((String) fetch(url, get("/s1/clip/00001.m2ts", "HTTP/1.1",
                "Range: bytes=0-1\r\nRange: bytes=2-3\r\n"))[0]).startsWith("HTTP/1.1 400"));
    }

    @Test public void unknownSegmentIsNotFound() throws IOException {
        String url = open("s1");
        // An unknown clip and an unknown session id both answer 404.
        assertTrue(((String) fetch(url, get("/s1/clip/00002.m2ts", "HTTP/1.1", ""))[0]).startsWith("HTTP/1.1 404"));
        assertTrue(((String) fetch(url, get("/s2/clip/00001.m2ts", "HTTP/1.1", ""))[0]).startsWith("HTTP/1.1 404"));
    }

    @Test public void rangePastTheEndIsNotSatisfiable() throws IOException {
        String url = open("s1");
        // A range starting at the length, 300000, has no bytes to serve, so the answer is 416 with
        // the star form of Content-Range giving the size.
        String head = (String) fetch(url, get("/s1/clip/00001.m2ts", "HTTP/1.1", "Range: bytes=300000-\r\n"))[0];
        assertTrue(head, head.startsWith("HTTP/1.1 416"));
        assertTrue(head, head.contains("Content-Range: bytes */300000"));
    }

    @Test public void nativeFailureStopsTheServerAndTellsDart() throws IOException {
        // Listening starts before open so the failure event is caught.
        List<MethodCall> events = Launcher.listen(activity, CHANNEL);
        String url = open("s1");
        // Deleting the clip after open makes the native read fail. The request gets 502 and, once
        // the looper drains, exactly one outputFailed event naming the session.
        assertTrue(new File(disc, "BDMV/STREAM/00001.m2ts").delete());
        assertTrue(((String) fetch(url, get("/s1/clip/00001.m2ts", "HTTP/1.1", ""))[0]).startsWith("HTTP/1.1 502"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals("outputFailed", events.get(0).method);
        assertEquals("s1", events.get(0).arguments);
    }

    @Test public void closeEndsTheSession() throws IOException {
        String url = open("s1");
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("sessionId", "s1");
        // close with the session id succeeds and clears the bridge's current session.
        Launcher.Reply reply = call("close", arguments);
        assertTrue(reply.success);
        assertEquals(null, activity.discBridge.sessionId);
        // A refused connection also passes, since the server socket may already be closed.
        try {
            // A connection the closing server had already taken ends with nothing served.
            assertEquals("", fetch(url, get("/s1/clip/00001.m2ts", "HTTP/1.1", ""))[0]);
        } catch (ConnectException expected) {
        }
    }
}
