/*
 * Reads Android exit records for this package and turns the first usable trace into a bounded map
 * of threads and stack frames. readAsync runs the work at most once at a time on a daemon worker,
 * coordinated through the shared reading flag and cachedResult. readLatestExit walks the exit
 * records under a two-second deadline and hands each trace stream to parseTrace. parseTrace pulls
 * lines through readLine, which enforces per-line and total byte caps and the same deadline. Every
 * outcome is a HashMap with a "status" key, so callers branch on that string rather than on
 * exceptions.
 */
package app.diagnostics;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import io.flutter.plugin.common.MethodChannel;

public abstract class AnrTraceReader {
    /**
     * Bytes kept per line; readLine returns an empty string for a longer line, so it matches no
     * pattern.
     */
    private static final int MAX_LINE_BYTES = 4096;

    /**
     * Cap on bytes read from one trace, 8 * 1024 * 1024 = 8,388,608; going past it raises
     * ReadException "too_large".
     */
    private static final int MAX_TOTAL_BYTES = 8 * 1024 * 1024;

    /**
     * Thread headers beyond this count are skipped and set truncated.
     */
    private static final int MAX_THREADS = 64;

    /**
     * Frame cap per main, raster or io thread; each "other" thread gets MAX_OTHER_STACK_FRAMES
     * instead.
     */
    private static final int MAX_STACK_FRAMES = 32;

    private static final int MAX_OTHER_STACK_FRAMES = 8;

    /**
     * Applied separately to the running frame count of "other" threads and to that of main, raster
     * and io threads, not to their sum.
     */
    private static final int MAX_TOTAL_STACK_FRAMES = 128;

    /**
     * How far the trace header time may lie after the exit timestamp before a pid match is
     * downgraded to "time-mismatch".
     */
    private static final long TRACE_TIME_TOLERANCE_MS = 60_000L;

    /**
     * Set while a worker runs, so concurrent readAsync calls get "reading" instead of starting
     * another.
     */
    public static final AtomicBoolean reading = new AtomicBoolean();

    /**
     * Volatile so a map stored on the worker thread is seen by later callers on other threads.
     */
    public static volatile java.util.HashMap cachedResult;

    /**
     * Quoted name of 1 to 128 characters, then the first tid= or sysTid= value of up to 9 digits;
     * group 1 is the name, group 2 the id.
     */
    public static final Pattern threadLinePattern = Pattern.compile(
            "^\"([^\"]{1,128})\".*?\\b(?:tid|sysTid)=(\\d{1,9})(?:\\s|$).*$");

    /**
     * Only frames whose class starts with one of these prefixes are recorded; other Java frames
     * match nothing and are dropped without setting truncated.
     */
    public static final Pattern javaFramePattern = Pattern.compile(
            "^\\s*at ((?:android\\.|java\\.|javax\\.|dalvik\\.|"
                    + "io\\.flutter\\.|com\\.yingyu\\.|com\\.alexmercerind\\.)"
                    + "[A-Za-z0-9_.$]{1,220})\\([^\\r\\n]*\\).*$");

    /**
     * Group 1 is the hex pc and group 2 the mapped path; text after whitespace, such as a BuildId,
     * may follow.
     */
    public static final Pattern nativeFramePattern = Pattern.compile(
            "^\\s*native:\\s*#\\d+\\s+pc\\s+([0-9a-fA-F]{1,16})\\s+(\\S{1,4096})(?:\\s.*)?$");

    public static final Pattern heldByPattern = Pattern.compile(
            "^\\s*-.*held by thread (\\d{1,9}).*$");

    /**
     * Searched anywhere in a native frame line; 16 to 128 hex digits.
     */
    public static final Pattern buildIdPattern = Pattern.compile("\\(BuildId: ([0-9a-fA-F]{16,128})\\)");

    /**
     * Passes a cached map to reply at once; otherwise only the caller that flips reading from
     * false to true starts a CrashInfoReader worker, and the rest get "reading".
     */
    public static void readAsync(final Context context, final MethodChannel.Result reply) {
        java.util.HashMap cached = cachedResult;
        if (cached != null) {
            reply.success(cached);
            return;
        }
        if (!reading.compareAndSet(false, true)) {
            reply.success(statusResult("reading"));
            return;
        }
        // Only the application context goes to the worker, not the caller's context.
        final Context application = context.getApplicationContext();
        Thread worker = new Thread(new CrashInfoReader(application, reply, 0), "zennetra-anr-read");
        // Daemon, so the worker does not keep the process alive.
        worker.setDaemon(true);
        try {
            worker.start();
        } catch (RuntimeException ignored) {
            // If the thread cannot start, "unavailable" is cached so later calls return it
            // directly.
            cachedResult = statusResult("unavailable");
            reply.success(cachedResult);
        }
    }

    public static java.util.HashMap statusResult(final String status) {
        java.util.HashMap<String, Object> result = new java.util.HashMap<String, Object>();
        result.put("status", status);
        return result;
    }

    /**
     * Needs API level 30, where ApplicationExitInfo was added. Returns the first record of this
     * package whose trace parses as "available", tagged with how well it ties to that exit;
     * failing that, the first ANR record's failure status; else "none".
     */
    public static java.util.HashMap readLatestExit(final Context context) {
        if (Build.VERSION.SDK_INT < 30) {
            return statusResult("unsupported");
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return statusResult("unavailable");
        }
        final String packageName = context.getPackageName();
        // One two-second budget covers the loop and every parse, because parseTrace receives this
        // same deadline.
        final long deadline = System.nanoTime() + 2_000_000_000L;
        java.util.HashMap<?, ?> latestException = null;

        for (ApplicationExitInfo info : manager.getHistoricalProcessExitReasons(packageName, 0, 0)) {
            // The process name must equal the package name exactly, so records of other processes
            // of the app are skipped.
            if (!packageName.equals(info.getProcessName())) {
                continue;
            }
            if (info.getReason() == ApplicationExitInfo.REASON_CRASH_NATIVE) {
                continue;
            }
            // Checked before each stream is opened; a parse that runs out of time ends inside
            // readLine as "expired".
            if (System.nanoTime() > deadline) {
                break;
            }
            java.util.HashMap result;
            try (InputStream input = info.getTraceInputStream()) {
                if (input == null) {
                    result = statusResult("unavailable");
                } else {
                    result = parseTrace(input, packageName, deadline);
                }
            } catch (ReadException exception) {
                result = statusResult(exception.code);
            } catch (IOException | RuntimeException exception) {
                result = statusResult("invalid");
            }
            // Exit timestamp and reason are added to every per-record result, failed ones
            // included.
            result.put("timestamp", Long.valueOf(info.getTimestamp()));
            result.put("exitReason", Integer.valueOf(info.getReason()));
            if ("available".equals(result.get("status"))) {
                Object tracePid = result.get("tracePid");
                Object timestamp = result.get("traceTimestamp");
                // Example: trace pid 4321 with exit pid 4321 gives "pid-match", with exit pid 4322
                // "pid-mismatch"; no trace pid or a non-positive exit pid leaves "unverified".
                String association = "unverified";
                if (tracePid instanceof Integer && info.getPid() > 0) {
                    association = ((Integer) tracePid).intValue() == info.getPid()
                            ? "pid-match"
                            : "pid-mismatch";
                }
                // Only a pid match is downgraded: exit at 1,000,000 ms and trace at 1,070,000 ms
                // exceeds 1,060,000, giving "time-mismatch"; a trace stamped before the exit is
                // never flagged.
                if ("pid-match".equals(association)
                        && timestamp instanceof Long
                        && ((Long) timestamp).longValue() > info.getTimestamp() + TRACE_TIME_TOLERANCE_MS) {
                    association = "time-mismatch";
                }
                result.put("association", association);
                return result;
            }
            // Keeps the first ANR record that failed to parse so its status is reported when no
            // record yields a trace.
            if (latestException == null && info.getReason() == ApplicationExitInfo.REASON_ANR) {
                latestException = result;
            }
        }
        return latestException == null ? statusResult("none") : latestException;
    }

    /**
     * Scans the first process section of a trace. Header lines before the Cmd line set tracePid
     * and traceTimestamp; the first Cmd line must equal packageName or the result is
     * "wrong_process"; thread headers, "held by" lines and frames then fill threads until a second
     * Cmd line, a "----- end " line or end of input.
     */
    public static java.util.HashMap parseTrace(
            InputStream rawInput,
            String packageName,
            final long deadline
    ) throws IOException {
        // Buffered because readLine reads one byte at a time.
        InputStream input = new BufferedInputStream(rawInput, 8192);
        boolean selected = false;
        boolean truncated = false;
        // One-element array so readLine can add to a byte count that spans every line of this
        // trace.
        int[] bytesRead = {0};
        int totalFrames = 0;
        int mainFrames = 0;
        int otherFrames = 0;
        Integer tracePid = null;
        Long traceTimestamp = null;

        ArrayList<java.util.HashMap<String, Object>> threads =
                new ArrayList<java.util.HashMap<String, Object>>();
        java.util.HashMap<String, Object> currentThread = null;
        boolean foundProcess = false;
        String line;
        while ((line = readLine(input, deadline, bytesRead)) != null) {
            // Headers are read only before the process is selected; each one clears the previous
            // timestamp so a stale time is not kept when this one fails to parse.
            if (!selected && line.startsWith("----- pid ")) {
                Matcher headerMatcher = Pattern.compile(
                        "^----- pid ([0-9]{1,9}) at (.{1,100}) -----$"
                ).matcher(line);
                if (headerMatcher.matches()) {
                    tracePid = Integer.valueOf(Integer.parseInt(headerMatcher.group(1)));
                    traceTimestamp = null;
                    try {
                        // The header time has a space between date and time and an offset like
                        // +0800; replacing the space with T and turning +0800 into +08:00 gives
                        // the form OffsetDateTime.parse accepts, and a time it rejects leaves
                        // traceTimestamp null.
                        String isoTimestamp = headerMatcher.group(2)
                                .replace(' ', 'T')
                                .replaceFirst("([+-][0-9]{2})([0-9]{2})$", "$1:$2");
                        traceTimestamp = Long.valueOf(
                                OffsetDateTime.parse(isoTimestamp).toInstant().toEpochMilli()
                        );
                    } catch (DateTimeException ignored) {}
                }
            }
            if (line.startsWith("Cmd line: ")) {
                if (!foundProcess) {
                    String process = line.substring("Cmd line: ".length()).trim();
                    // Only the first Cmd line is compared, so a trace whose first section belongs
                    // to another process is rejected without looking further.
                    if (!packageName.equals(process)) {
                        return statusResult("wrong_process");
                    }
                    selected = true;
                    foundProcess = true;
                } else {
                    // A second process section ends the trace of this process.
                    break;
                }
                continue;
            }
            // Until the matching Cmd line, only the header handling above applies.
            if (!selected) {
                continue;
            }
            if (line.startsWith("----- end ")) {
                break;
            }

            Matcher threadMatcher = threadLinePattern.matcher(line);
            if (threadMatcher.matches()) {
                // Cleared first so frames after a skipped thread header are not credited to the
                // previous thread.
                currentThread = null;
                if (threads.size() >= MAX_THREADS) {
                    truncated = true;
                    continue;
                }
                java.util.HashMap<String, Object> thread = new java.util.HashMap<String, Object>();
                thread.put("id", Integer.valueOf(Integer.parseInt(threadMatcher.group(2))));
                String threadName = threadMatcher.group(1);
                String role = "other";
                // Examples: "main" is main, "raster" and "1.raster" are raster, "1.io" is io,
                // anything else is other.
                if (threadName.equals("main")) {
                    role = "main";
                } else if (threadName.matches("(?:[0-9]+\\.)?raster")) {
                    role = "raster";
                } else if (threadName.matches("(?:[0-9]+\\.)?io")) {
                    role = "io";
                }
                thread.put("role", role);
                String state = "unknown";
                // A line ending in none of these keeps "unknown"; the leading space means a line
                // ending " TimedWaiting" does not also match "Waiting".
                String[] states = {"Native", "Runnable", "Blocked", "Waiting", "TimedWaiting", "Suspended"};
                for (String candidate : states) {
                    if (line.endsWith(" " + candidate)) {
                        state = candidate;
                    }
                }
                thread.put("state", state);
                thread.put("frames", new ArrayList<java.util.HashMap<String, String>>());
                threads.add(thread);
                currentThread = thread;
                continue;
            }
            // Lines before the first accepted thread header, or after a skipped one, are ignored.
            if (currentThread == null) {
                continue;
            }
            Matcher heldMatcher = heldByPattern.matcher(line);
            if (heldMatcher.matches()) {
                int owner = Integer.parseInt(heldMatcher.group(1));
                // If several lines name an owner, the last one is kept.
                currentThread.put("owner", Integer.valueOf(owner));
                continue;
            }
            Matcher javaMatcher = javaFramePattern.matcher(line);
            Matcher nativeMatcher = nativeFramePattern.matcher(line);
            java.util.HashMap<String, String> frame = null;
            if (javaMatcher.matches()) {
                frame = new java.util.HashMap<String, String>();
                frame.put("kind", "java");
                frame.put("method", javaMatcher.group(1));
            } else if (nativeMatcher.matches()) {
                frame = new java.util.HashMap<String, String>();
                frame.put("kind", "native");
                frame.put("pc", nativeMatcher.group(1).toLowerCase(Locale.ROOT));
                String path = nativeMatcher.group(2);
                // Keeps the text after the last slash; "libc.so" and "libfoo.so.1" pass, while
                // "base.apk" becomes "unknown".
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                if (!fileName.matches("lib[A-Za-z0-9_.+-]{1,90}\\.so(?:\\.[0-9]+)*")) {
                    fileName = "unknown";
                }
                frame.put("library", fileName);
                Matcher buildIdMatcher = buildIdPattern.matcher(line);
                if (buildIdMatcher.find()) {
                    String buildId = buildIdMatcher.group(1).toLowerCase(Locale.ROOT);
                    frame.put("buildId", buildId);
                }
            }
            if (frame != null) {
                @SuppressWarnings("unchecked")
                List<java.util.HashMap<String, String>> frames =
                        (List<java.util.HashMap<String, String>>) currentThread.get("frames");
                // Main, raster and io frames share mainFrames and other threads share otherFrames;
                // once 16 other threads hold 8 frames each, otherFrames is 128 and every further
                // other-thread frame is dropped.
                boolean otherThread = "other".equals(currentThread.get("role"));
                int threadLimit = otherThread ? MAX_OTHER_STACK_FRAMES : MAX_STACK_FRAMES;
                int roleFrames = otherThread ? otherFrames : mainFrames;
                if (frames.size() < threadLimit && roleFrames < MAX_TOTAL_STACK_FRAMES) {
                    frames.add(frame);
                    totalFrames++;
                    if (otherThread) {
                        otherFrames++;
                    } else {
                        mainFrames++;
                    }
                } else {
                    // A frame dropped by the limits marks the result as truncated.
                    truncated = true;
                }
            }
        }

        // A trace without this package's Cmd line, or with no kept frame, is "invalid" even if
        // threads were found.
        if (!foundProcess || totalFrames == 0) {
            return statusResult("invalid");
        }
        java.util.HashMap<Object, Object> result = statusResult("available");
        result.put("threads", threads);
        result.put("truncated", Boolean.valueOf(truncated));
        // tracePid is reported only when positive.
        if (tracePid != null && tracePid.intValue() > 0) {
            result.put("tracePid", tracePid);
        }
        if (traceTimestamp != null) {
            result.put("traceTimestamp", traceTimestamp);
        }
        return result;
    }

    /**
     * Collects bytes up to a newline and decodes them as UTF-8 without the newline; a carriage
     * return stays in the line. Returns null only at end of input with nothing read, and an empty
     * string for a line past MAX_LINE_BYTES, which is still read to its end. Throws ReadException
     * "too_large" past MAX_TOTAL_BYTES and "expired" when the deadline passes between bytes.
     */
    private static String readLine(
            InputStream input,
            long deadline,
            int[] bytesRead
    ) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        boolean any = false;
        boolean tooLong = false;
        while (System.nanoTime() <= deadline) {
            int value = input.read();
            if (value < 0) {
                return any && !tooLong ? line.toString(StandardCharsets.UTF_8.name()) : (any ? "" : null);
            }
            bytesRead[0]++;
            if (bytesRead[0] > MAX_TOTAL_BYTES) {
                throw new ReadException("too_large");
            }
            any = true;
            if (value == '\n') {
                return tooLong ? "" : line.toString(StandardCharsets.UTF_8.name());
            }
            if (line.size() < MAX_LINE_BYTES) {
                line.write(value);
            } else {
                tooLong = true;
            }
        }
        throw new ReadException("expired");
    }
}
