/*
 * Converts RGBA_F16 HDR bitmaps, whose channels hold PQ- or HLG-encoded half floats, into 8-bit
 * output: either a tone-mapped sRGB bitmap or a JPEG carrying an SDR base image plus a gain map.
 * Both paths copy the pixels into a native-order direct buffer and use half to turn each channel's
 * half-float bits into a table index. Per-pixel math is replaced by lookup tables built from
 * PQ_TO_LINEAR or HLG_TO_LINEAR, tonemap and an output transfer curve. The two linear tables are
 * filled once in the static initializer and shared by both paths, and any tf other than "hlg"
 * (case-insensitive) selects PQ.
 */
package app.diagnostics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Gainmap;
import android.graphics.Rect;
import android.util.Half;

import app.flutter.GainmapHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Shared helpers for exporting RGBA_F16 HDR frames as SDR bitmaps or Ultra HDR JPEGs. */
public abstract class HdrBitmapUtil {
    // Indexed by the raw half-float bits of a channel value in [0, 1.0].
    public static final float[] PQ_TO_LINEAR = new float[15361];
    /**
     * Both tables have 15361 entries, covering bit patterns 0 through 15360 (0x3C00, the
     * half-float 1.0), which is every non-negative half up to 1.0 because positive halves sort in
     * the same order as their bits.
     */
    public static final float[] HLG_TO_LINEAR = new float[15361];

    static {
        // PQ inverse EOTF, scaled so that 203 nits maps to 1.0.
        for (int i = 0; i < PQ_TO_LINEAR.length; i++) {
            double e = Math.pow(Math.max(0, Half.toFloat((short) i)), 1 / 78.84375d);
            // Multiplying by 10000/203 ≈ 49.26 puts 203 nits at 1.0; for example the top entry,
            // index 15360, gives e = 1, a curve value of 1, and so about 49.26.
            PQ_TO_LINEAR[i] = (float) (Math.pow(Math.max(0, e - .8359375) / (18.8515625 - 18.6875 * e), 1 / .1593017578125) * 49.26108374384236);
        }
        // HLG inverse OETF, scaled to the same reference white.
        for (int i = 0; i < HLG_TO_LINEAR.length; i++) {
            double e = Math.max(0, Math.min(1, Half.toFloat((short) i)));
            double scene = e <= .5 ? e * e / 3 : (Math.exp((e - .55991073) / .17883277) + .28466892) / 12;
            HLG_TO_LINEAR[i] = (float) (scene * 4.926);
        }
    }

    /**
     * Creates an RGBA_F16 bitmap without alpha, tagged BT2020_HLG when tf is "hlg" and BT2020_PQ
     * otherwise, which is the layout the other methods read.
     */
    public static Bitmap createFloatBitmap(int w, int h, String tf) {
        ColorSpace.Named named = "hlg".equalsIgnoreCase(tf) ?
                ColorSpace.Named.BT2020_HLG : ColorSpace.Named.BT2020_PQ;
        return Bitmap.createBitmap(w, h, Bitmap.Config.RGBA_F16, false, ColorSpace.get(named));
    }

    /** Reads a half-float channel as a table index, clamping negatives to 0 and values above 1.0 to 1.0. */
    public static int half(ByteBuffer b, int o) {
        short v = b.getShort(o);
        // A set sign bit, meaning any negative value, gives index 0. Positive patterns above
        // 15360, such as 2.0, infinity or NaN, clamp to 15360 because positive halves increase
        // with their bit pattern.
        return (v & 0x8000) != 0 ? 0 : Math.min(0xffff & v, 15360);
    }

    /**
     * Produces an opaque pixel; components must already be 0–255 because they are not masked.
     */
    public static int argb(int r, int g, int b) {
        return (255 << 24) | (r << 16) | (g << 8) | b;
    }

    /** ACES filmic curve clamped to [0, 1]. */
    public static float tonemap(float v) {
        if (v <= 0) {
            return 0;
        }
        // Example: v = 1 gives 2.54 / 3.16 ≈ 0.804, while large inputs approach 2.51/2.43 and are
        // clamped to 1.
        return Math.max(0, Math.min(1, (v * (2.51f * v + .03f)) / (v * (2.43f * v + .59f) + .14f)));
    }

    public static boolean hasGainmap(File file) {
        // Decodes at 1/8 scale only to ask whether the file carries a gain map. The gain map
        // contents and the bitmap are recycled before returning, and an undecodable file gives
        // false.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 8;
        Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        if (b == null) {
            return false;
        }
        try {
            if (!b.hasGainmap()) {
                return false;
            }
            b.getGainmap().getGainmapContents().recycle();
            return true;
        } finally {
            b.recycle();
        }
    }

    public static Bitmap toSdrBitmap(Bitmap src, String tf) {
        // Non-F16 sources are only copied to a mutable ARGB_8888 bitmap, without tone mapping.
        if (src.getConfig() != Bitmap.Config.RGBA_F16)
            return src.copy(Bitmap.Config.ARGB_8888, true);
        int w = src.getWidth(), h = src.getHeight(), stride = src.getRowBytes();
        // In native order, getShort reads the halves as stored. Each pixel is 8 bytes (R, G, B, A
        // halves), rows are getRowBytes apart, and alpha is ignored.
        ByteBuffer buf = ByteBuffer.allocateDirect(src.getByteCount())
                .order(ByteOrder.nativeOrder());
        src.copyPixelsToBuffer(buf);
        float[] lut = "hlg".equalsIgnoreCase(tf) ? HLG_TO_LINEAR : PQ_TO_LINEAR;
        // One entry per possible index chains linear light, tonemap and the sRGB curve, so each
        // pixel needs only three lookups. For example, PQ index 15360 maps to about 49.26,
        // tone-maps just above 1, clamps to 1 and becomes 255.
        int[] srgb = new int[15361];
        for (int i = 0; i <= 15360; i++) {
            double x = tonemap(lut[i]);
            double e = x <= .0031308 ? x * 12.92 : 1.055 * Math.pow(x, 1 / 2.4) - .055;
            srgb[i] = Math.max(0, Math.min(255, (int) Math.round(e * 255)));
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int off = y * stride + x * 8;
                row[x] = argb(srgb[half(buf, off)], srgb[half(buf, off + 2)], srgb[half(buf, off + 4)]);
            }
            // Writes one row at a time, reusing a single array of length w.
            out.setPixels(row, 0, w, 0, y, w, 1);
        }
        return out;
    }

    public static void writeUltraHdrJpeg(Bitmap L, String tf, FileOutputStream out, Bitmap sdr)
            throws IOException {
        // L must be RGBA_F16 with the same buffer layout as in toSdrBitmap. The first pass finds
        // the largest R, G or B index, which is the brightest encoded value in the frame.
        int w = L.getWidth();
        int h = L.getHeight();
        int stride = L.getRowBytes();
        ByteBuffer buf = ByteBuffer.allocateDirect(L.getByteCount())
                .order(ByteOrder.nativeOrder());
        L.copyPixelsToBuffer(buf);
        float[] lut = "hlg".equalsIgnoreCase(tf) ? HLG_TO_LINEAR : PQ_TO_LINEAR;
        int index = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int off = y * stride + x * 8;
                index = Math.max(index,
                        Math.max(half(buf, off), Math.max(half(buf, off + 2), half(buf, off + 4))));
            }
        }
        // Because headroom is at least 1, ratioMax lies in [2, 8] and logMax is never 0. For
        // example, PQ content peaking at 1000 nits gives headroom about 4.93 and ratioMax about
        // 5.93.
        float headroom = Math.max(1f, lut[index]);
        float ratioMax = Math.min(8f, headroom + 1f);
        // The tables need only index + 1 entries because no channel exceeds index. Each entry
        // holds the tone-mapped value after the BT.2020 curve, plus the HDR/SDR ratio clamped to
        // [1, ratioMax] and stored as 255·ln(ratio)/ln(ratioMax). For example, with ratioMax 2, l
        // = 1 tone-maps to s ≈ 0.804, giving ratio ≈ 1.244 and gain ≈ 80. Near-black values with s
        // ≤ 0.001 get gain 0.
        int[] sdrLut = new int[index + 1];
        int[] gain = new int[index + 1];
        double logMax = Math.log(ratioMax);
        for (int i = 0; i <= index; i++) {
            float l = lut[i];
            float s = tonemap(l);
            double e = s < .0180539685 ? s * 4.5 : 1.0992968268 * Math.pow(s, .45) - .0992968268;
            sdrLut[i] = Math.max(0, Math.min(255, (int) Math.round(e * 255)));
            float ratio = s > .001f ? Math.min(ratioMax, Math.max(1f, l / s)) : 1f;
            gain[i] = (int) Math.round(255 * Math.log(ratio) / logMax);
        }
        Bitmap sdrBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap gainBitmap = null;
        try {
            // Allocated inside try so that finally still recycles sdrBitmap if this throws; that
            // case is why gainBitmap is null-checked.
            gainBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            int[] sp = new int[w], gp = new int[w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int off = y * stride + x * 8;
                    int r = half(buf, off), g = half(buf, off + 2), b = half(buf, off + 4);
                    sp[x] = argb(sdrLut[r], sdrLut[g], sdrLut[b]);
                    gp[x] = argb(gain[r], gain[g], gain[b]);
                }
                sdrBitmap.setPixels(sp, 0, w, 0, y, w, 1);
                gainBitmap.setPixels(gp, 0, w, 0, y, w, 1);
            }
            // Only tags the base as BT2020; its pixels were already encoded with the BT.2020 curve
            // above. Tagging comes first so that an sdr image drawn below is converted into it.
            sdrBitmap.setColorSpace(ColorSpace.get(ColorSpace.Named.BT2020));
            if (sdr != null) {
                // A caller-supplied sdr image replaces the computed base by being drawn scaled to
                // w×h, while the gain map still comes from the HDR ratios.
                new Canvas(sdrBitmap).drawBitmap(sdr, null, new Rect(0, 0, w, h), null);
            }
            // init runs before the gain map is created. The max ratio and the full-HDR display
            // ratio are both set to ratioMax, the ratio that a gain of 255 encodes.
            GainmapHelper.init();
            Gainmap gainmap = GainmapHelper.createGainmap(gainBitmap);
            GainmapHelper.applyRatioMin(gainmap);
            gainmap.setRatioMax(ratioMax, ratioMax, ratioMax);
            GainmapHelper.applyGamma(gainmap);
            GainmapHelper.applyEpsilonSdr(gainmap);
            GainmapHelper.applyEpsilonHdr(gainmap);
            GainmapHelper.applyMinDisplayRatio(gainmap);
            gainmap.setDisplayRatioForFullHdr(ratioMax);
            sdrBitmap.setGainmap(gainmap);
            // A failed compress becomes an IOException. out is written but not closed here, and
            // both bitmaps are recycled in every case.
            if (!sdrBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException();
            }
        } finally {
            sdrBitmap.recycle();
            if (gainBitmap != null) {
                gainBitmap.recycle();
            }
        }
    }
}
