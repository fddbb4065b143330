/*
 * A video texture that renders into a Surface, recorded in REGISTRY while it lives so that a
 * screenshot save given its texture id can find it. released, handle and surface change together
 * under lock; handle is 0 while no native output is attached.
 */
package texture;

import android.view.Surface;

import java.util.WeakHashMap;

public final class TextureEntry {
    /** Walked under the TextureEntry class lock; the keys are the live entries. */
    public static final WeakHashMap<TextureEntry, Boolean> REGISTRY = new WeakHashMap<>();

    public final Object lock = new Object();
    public long textureId;
    public long handle;
    public Surface surface;
    public int width;
    public int height;
    public boolean released;
}
