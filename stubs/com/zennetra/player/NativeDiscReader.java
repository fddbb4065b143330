/*
 * Stand-in for the native original-disc reader library, which is not shipped with this source.
 * It does the same work on a disc folder on this machine: open gives a handle for a folder that
 * holds BDMV/STREAM, listClips names its five-digit .m2ts clip segments, size and read work on a
 * path under the disc root, and close releases the handle.
 */
package com.zennetra.player;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeDiscReader {
    private static final ConcurrentHashMap<Long, File> roots = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong();
    private static volatile boolean loaded;

    private NativeDiscReader() {
    }

    /** Loads the library; later calls do nothing. */
    public static void load() {
        loaded = true;
    }

    /** Opens the disc at folder and returns a nonzero handle. */
    public static long open(String folder) throws IOException {
        if (!loaded) throw new UnsatisfiedLinkError("disc reader not loaded");
        File root = folder == null ? null : new File(folder);
        if (root == null || !new File(root, "BDMV/STREAM").isDirectory()) {
            throw new IOException("不是原盘目录");
        }
        long handle = nextHandle.incrementAndGet();
        roots.put(handle, root);
        return handle;
    }

    public static boolean isOpen(long handle) {
        return roots.containsKey(handle);
    }

    /** Names the clip segments, five digits each, in order. */
    public static String[] listClips(long handle) throws IOException {
        File[] files = new File(root(handle), "BDMV/STREAM").listFiles();
        ArrayList<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.matches("[0-9]{5}\\.m2ts")) names.add(name.substring(0, 5));
            }
        }
        Collections.sort(names);
        return names.toArray(new String[0]);
    }

    /** Size in bytes of path under the disc root, or -1 when it is missing. */
    public static long size(long handle, String path) throws IOException {
        File file = new File(root(handle), path);
        return file.isFile() ? file.length() : -1L;
    }

    /** Reads up to length bytes at position into buffer; gives the count read, or -1 at the end. */
    public static int read(long handle, String path, long position, byte[] buffer, int length) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(new File(root(handle), path), "r")) {
            file.seek(position);
            int total = 0;
            while (total < length) {
                int count = file.read(buffer, total, length - total);
                if (count < 0) break;
                total += count;
            }
            return total == 0 && length > 0 ? -1 : total;
        }
    }

    public static void close(long handle) {
        roots.remove(handle);
    }

    private static File root(long handle) throws IOException {
        File root = roots.get(handle);
        if (root == null) throw new IOException("disc handle closed");
        return root;
    }
}
