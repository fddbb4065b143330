/*
 * Static diagnostic helpers that each return a self-contained result: a summary map parsed from a
 * tombstone protobuf, the app's last recorded exit, a snapshot of device load, power and battery,
 * a size-capped stream copy, and a status string from an HDR rendering probe. No mutable state is
 * shared between methods, so they can be called in any order. The tombstone parser feeds every
 * field through one reader and applies its limits there. The HDR probe checks its inputs, then the
 * native status, then each EGL step, returning the first failing stage's name, and always releases
 * EGL objects in its finally block.
 */
package app.diagnostics;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;
import android.view.Surface;

import com.zennetra.player.NativeProbeSupplier;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public abstract class DiagnosticsUtils {
    /**
     * Indexed by the tombstone's arch value; any index outside 0..3 is reported as "unknown"
     * rather than throwing.
     */
    public static final String[] abiNames = {
        "arm", "arm64", "x86", "x86_64"
    };

    // EGL_KHR_gl_colorspace surface attribute and the BT.2020 transfer values requested through it
    private static final int EGL_GL_COLORSPACE = 12445;
    private static final int EGL_GL_COLORSPACE_BT2020_PQ = 13120;
    private static final int EGL_GL_COLORSPACE_BT2020_HLG = 13632;

    // Reads a tombstone protobuf within a two-second budget and summarizes the crashing thread.
    public static HashMap parseTombstone(InputStream input, String app) throws IOException{
        final long deadline = System.nanoTime() + 2_000_000_000L;
        WireReader r = new WireReader(input, deadline);
        String abort = "other";
        int sigcode = 0;
        boolean sameProcess = false, threadTruncated = false;
        int arch = 0, commandLines = 0, threads = 0;
        long tid = 0, crashed = 0;
        // backtrace holds the frames of the thread being parsed; captured maps thread ids
        // to the states kept for them.
        ThreadBacktrace backtrace = null;
        HashMap<Long, ThreadBacktrace> captured = new HashMap<Long, ThreadBacktrace>();
        // Reads top-level tags until readTag returns 0; any tag not matched below is skipped at
        // the end of the chain, so unknown fields never stop parsing.
        for (int tag; (tag = r.readTag(33554433L, true)) != 0;) {
            if (tag == 8) arch = (int) r.readVarint(33554433L);
            else if (tag == 48) crashed = r.readVarint(33554433L);
            else if (tag == 74) if (commandLines++ == 0) sameProcess = app.equals(r.readString(33554433L, 128));
            else r.skipBytes(r.readLengthEnd(33554433L));
            else if (tag == 82) {
                // Nested message bounded by its end offset e; only tag 8 is kept, and if it
                // repeats the last value wins.
                long e = r.readLengthEnd(33554433L);
                for (;;) {
                    int s = r.readTag(e, false);
                    if (s == 0) break;
                    if (s != 8) r.skipField(e, s);
                    else sigcode = (int) r.readVarint(e);
                }
            } else if (tag == 114) abort = classifyAbort(r.readString(33554433L, 16384));
            else if (tag == 130) {
                long e = r.readLengthEnd(33554433L);
                // Only the first 256 thread entries are parsed; later ones are skipped whole and
                // flagged as truncated in the output.
                if (threads++ < 256) {
                    // Reset per thread so a thread lacking an id or backtrace cannot inherit
                    // values from the previous thread.
                    tid = 0;
                    backtrace = null;
                    for (int x; (x = r.readTag(e, false)) != 0;) if (x == 8) tid = r.readVarint(e);
                    else if (x != 18) r.skipField(e, x); else{
                        long c = r.readLengthEnd(e);
                        ThreadBacktrace live = new ThreadBacktrace();
                        for (int y; (y = r.readTag(c, false)) != 0;)
                            if (y == 8) live.threadId = r.readVarint(c);
                            else if (y == 34) {
                                long a = r.readLengthEnd(c);
                                // attempts counts every frame but only the first 64 are stored, so
                                // the output can report truncation (70 frames give 64 entries and
                                // attempts 70).
                                if (live.attempts++ < 64) {
                                    String lib = "unknown", bid = "";
                                    long rel = 0;
                                    // lib and bid keep their defaults when the fields are absent
                                    // or fail the patterns below, so each frame always has all
                                    // four keys.
                                    for (int z; (z = r.readTag(a, false)) != 0;) if (z == 8) rel = r.readVarint(a); else if (z == 50) {
                                        String path = r.readString(a, 4096);
                                        // Keeps only the last path segment; a path without '/'
                                        // gives lastIndexOf -1, so the whole string is tested.
                                        String base = path.substring(path.lastIndexOf('/') + 1);
                                        if (base.matches("lib[A-Za-z0-9_.+-]{1,90}\\.so(?:\\.[0-9]+)*")) lib = base;
                                    }
                                    else if (z == 66) {
                                            String hex = r.readString(a, 128);
                                            // Lowercased with Locale.ROOT so the result does not
                                            // depend on the device locale.
                                            if (hex.matches("[0-9a-fA-F]{16,128}")) bid = hex.toLowerCase(Locale.ROOT);
                                        }
                                        else r.skipField(a, z);
                                    java.util.HashMap<String, Object> frame = new java.util.HashMap<String, Object>();
                                    frame.put("index", live.attempts - 1);
                                    frame.put("library", lib);
                                    // Formatted as unsigned hex, so 4096 becomes "1000" and -1
                                    // becomes "ffffffffffffffff" rather than a negative number.
                                    frame.put("pc", Long.toUnsignedString(rel, 16));
                                    frame.put("buildId", bid);
                                    live.entries.add(frame);
                                } else {
                                    r.skipBytes(a);
                                }
                            } else r.skipField(c, y);
                        backtrace = live;
                    }
                    if (tid > 0 && backtrace != null && backtrace.threadId == tid) captured.put(tid, backtrace);
                } else {
                    r.skipBytes(e);
                    threadTruncated = true;
                }
            } else r.skipField(33554433L, tag);
        }
        java.util.HashMap<String, Object> out = new java.util.HashMap<String, Object>();
        // A crashing-thread id with no captured entry yields null, which the validity check below
        // reports as invalid.
        ThreadBacktrace c = captured.get(crashed);
        // Process mismatch is checked first, so a tombstone from another process reports
        // wrong_process even if its other fields are also unusable.
        if (!sameProcess) {
            out.put("status", "wrong_process");
            return out;
        }
        // A signal code must be 1..127 and the crashing thread must have at least one frame for
        // the summary to be reported.
        if (sigcode < 1 || sigcode > 127 || c == null || c.entries.isEmpty()) {
            out.put("status", "invalid");
            return out;
        }
        out.put("status", "available");
        out.put("arch", arch >= 0 && arch < abiNames.length ? abiNames[arch] : "unknown");
        out.put("signal", sigcode);
        out.put("abortKind", abort);
        out.put("frames", c.entries);
        // True only when more than 64 frames were seen.
        out.put("framesTruncated", c.attempts > 64);
        out.put("threadsTruncated", threadTruncated);
        return out;
    }

    private static String classifyAbort(String log) {
            // Matching ignores case and the first hit wins, so "scudo: double free" gives
            // double_free, not allocator.
            log = log.toLowerCase(java.util.Locale.ROOT);
            if (log.contains("assert")) return "assertion";
            if (log.contains("double free")) return "double_free";
            if (log.contains("scudo")) return "allocator";
            if (log.contains("fdsan")) return "fd_sanitizer";
            if (log.contains("fortify")) return "fortify";
            if (log.contains("jni detected")) return "jni";
            if (log.contains("out of memory")) return "allocation_failure";
            if (log.contains("terminate") || log.contains("libc++abi")) return "cpp_terminate";
            return "other";
        }

    public static HashMap<String, Object> getExitInfo(Context context) {
            HashMap<String, Object> result = new HashMap<String, Object>();
            // The supported key is always present, so callers can tell an older release from an
            // empty history.
            result.put("supported", Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return result;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) return result;
            for (ApplicationExitInfo info : manager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 0)) {
                // Entries whose process name differs from the package name, such as separately
                // named app processes, are ignored.
                if (!context.getPackageName().equals(info.getProcessName())) continue;
                result.put("timestamp", info.getTimestamp());
                result.put("reason", info.getReason());
                result.put("status", info.getStatus());
                result.put("pssKb", info.getPss());
                // Only the first matching entry in the returned list is reported.
                break;
            }
            return result;
        }

    public static HashMap getDeviceStats(Context context) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("elapsedMs", android.os.SystemClock.elapsedRealtime());
        result.put("cpuMs", android.os.Process.getElapsedCpuTime());
        Runtime runtime = Runtime.getRuntime();
        // Used Java heap is allocated minus free, not the heap limit.
        result.put("javaHeapBytes", runtime.totalMemory() - runtime.freeMemory());
        result.put("nativeHeapBytes", android.os.Debug.getNativeHeapAllocatedSize());
        android.os.PowerManager power = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (power != null) {
            result.put("powerSave", power.isPowerSaveMode() ? 1 : 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) result.put("thermal", power.getCurrentThermalStatus());
        }
        // Registering a null receiver returns the last sticky battery broadcast without
        // subscribing, or null if none exists.
        android.content.Intent battery = context.registerReceiver(null, new android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1), scale = battery.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);
            // Level is scaled by scale, so level 45 with scale 50 gives 90.0; missing or zero
            // values leave the key out.
            if (level >= 0 && scale > 0) result.put("batteryPercent", level * 100.0 / scale);
            int temperature = battery.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
            // The extra is in tenths of a degree, so 315 becomes 31.5.
            if (temperature != Integer.MIN_VALUE) result.put("batteryTempC", temperature / 10.0);
            result.put("plugged", battery.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, -1));
        }
        return result;
    }

    public static int getConfigAttrib(EGLDisplay display, EGLConfig config, int attrib) {
            int[] value = new int[1];
            // Returns -1 when the query fails, which never equals a requested bit size.
            return EGL14.eglGetConfigAttrib(display, config, attrib, value, 0) ? value[0] : -1;
        }

        public static void copyCapped(InputStream input, FileOutputStream output, long max) throws IOException {
            // Reads in 32 KiB chunks; nothing already written is removed when an exception is
            // thrown.
            byte[] buffer = new byte[32 * 1024];
            long total = 0;
            for (int read; (read = input.read(buffer)) != -1;) {
                // Interruption is checked after each read so a cancelled thread stops between
                // chunks.
                if (Thread.currentThread().isInterrupted()) throw new IOException("Cancelled");
                if (read == 0) throw new IOException("Empty read");
                total += read;
                // The limit is checked before writing, so output never exceeds max bytes; with max
                // 40000, a second 32768-byte chunk throws before it is written.
                if (total > max) throw new IOException("Size limit");
                output.write(buffer, 0, read);
            }
            // Empty input is an error rather than an empty file.
            if (total == 0) throw new IOException("Empty subtitle");
            output.flush();
        }

    public static boolean containsToken(String value, String token) {
        // Padding both sides with spaces matches whole space-separated tokens only, so "EGL_A" is
        // not found in "EGL_AB"; null input returns false.
        return value != null && (" " + value + " ").contains(" " + token + " ");
    }

    public static String probeHdrSupport(Surface sink, String transfer, NativeProbeSupplier colorStatus) {
        if (sink == null || !sink.isValid()) return "surface-unavailable";
        if (!transfer.equals("pq") && !transfer.equals("hlg")) return "transfer-invalid";
        // The probe makes its own context current and its finally block unbinds and releases the
        // thread, so a thread already holding a context is refused.
        if (!EGL14.eglGetCurrentContext().equals(EGL14.EGL_NO_CONTEXT)) return "worker-context-busy";

        // Maps the status code of the native dataspace probe
        String colorspaceState;
        // Codes without a case, such as 5 or 6, are reported as surface-unavailable.
        switch (colorStatus.getAsInt()) {
            case 0: colorspaceState = "ready"; break;
            case 1: colorspaceState = "dataspace-library"; break;
            case 2: colorspaceState = "dataspace-symbols"; break;
            case 3: colorspaceState = "dataspace-set"; break;
            case 4: colorspaceState = "dataspace-readback"; break;
            case 7: colorspaceState = "buffer-format"; break;
            default: colorspaceState = "surface-unavailable"; break;
        }
        if (!colorspaceState.equals("ready")) return colorspaceState;

        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGLContext context = EGL14.EGL_NO_CONTEXT;
        EGLSurface surface = EGL14.EGL_NO_SURFACE;

        try {
            int[] version = new int[2];
            // version receives the major and minor numbers in slots 0 and 1.
            if (display.equals(EGL14.EGL_NO_DISPLAY) || !EGL14.eglInitialize(display, version, 0, version, 1)) return "egl-display";

            String extensions = EGL14.eglQueryString(display, EGL14.EGL_EXTENSIONS);
            // Both the colorspace extension and the transfer-specific extension must be listed
            // before a surface can request the colorspace.
            if (!containsToken(extensions, "EGL_KHR_gl_colorspace")) return "egl-colorspace";
            String imageColorspace = transfer.equals("pq") ? "EGL_EXT_gl_colorspace_bt2020_pq" : "EGL_EXT_gl_colorspace_bt2020_hlg";
            if (!containsToken(extensions, imageColorspace)) return "egl-hdr-transfer";

            int[] attributes = {EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_RED_SIZE, 10, EGL14.EGL_GREEN_SIZE, 10, EGL14.EGL_BLUE_SIZE, 10, EGL14.EGL_ALPHA_SIZE, 2, EGL14.EGL_NONE};
            int[] count = new int[1];
            // The first call with no config array only counts matches; counts above 256 are
            // refused before an array of that size is allocated.
            if (!EGL14.eglChooseConfig(display, attributes, 0, null, 0, 0, count, 0) || count[0] <= 0 || count[0] > 256) return "rgb10-config";

            EGLConfig[] configs = new EGLConfig[count[0]];
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.length, count, 0)) return "rgb10-config";

            EGLConfig config = null;
            for (int i = 0; i < count[0] && i < configs.length; i++) {
                // The requested sizes are minimums, so configs are filtered for an exact
                // 10-10-10-2 layout; getConfigAttrib's -1 on failure makes a config fail this
                // test.
                if (getConfigAttrib(display, configs[i], EGL14.EGL_RED_SIZE) == 10 && getConfigAttrib(display, configs[i], EGL14.EGL_GREEN_SIZE) == 10 && getConfigAttrib(display, configs[i], EGL14.EGL_BLUE_SIZE) == 10 && getConfigAttrib(display, configs[i], EGL14.EGL_ALPHA_SIZE) == 2) {
                    config = configs[i];
                    break;
                }
            }
            if (config == null) return "rgb10-config";

            if (!EGL14.eglBindAPI(EGL14.EGL_OPENGL_ES_API)) return "egl-api";
            context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            if (context == null || context.equals(EGL14.EGL_NO_CONTEXT)) return "egl-context";
            // The surface is checked again because it can become invalid while the display and
            // context are set up.
            if (!sink.isValid()) return "surface-unavailable";

            int colorspace = transfer.equals("pq") ? EGL_GL_COLORSPACE_BT2020_PQ : EGL_GL_COLORSPACE_BT2020_HLG;
            surface = EGL14.eglCreateWindowSurface(display, config, sink, new int[]{EGL_GL_COLORSPACE, colorspace, EGL14.EGL_NONE}, 0);
            if (surface == null || surface.equals(EGL14.EGL_NO_SURFACE)) return "egl-window";

            int[] actual = new int[1];
            // The colorspace is read back, since creating the surface does not by itself show that
            // the requested value was applied.
            if (!EGL14.eglQuerySurface(display, surface, EGL_GL_COLORSPACE, actual, 0) || actual[0] != colorspace) return "surface-colorspace";

            // Making the surface current is the final check that this combination can actually
            // render.
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) return "egl-current";
            return "ready";
        } finally {
            // Unbinds before destroying so the surface and context are not current when deleted;
            // releasing the thread then clears its EGL state for every return path.
            if (context != null && !context.equals(EGL14.EGL_NO_CONTEXT)) EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != null && !surface.equals(EGL14.EGL_NO_SURFACE)) EGL14.eglDestroySurface(display, surface);
            if (context != null && !context.equals(EGL14.EGL_NO_CONTEXT)) EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
        }
    }
}
