/*
 * Tells whether a texture captured for a screenshot is still the same frame source: true while the
 * entry is not released and still holds the native handle it had when the save started.
 */
package texture;

import java.util.function.BooleanSupplier;

public final class TextureRelease implements BooleanSupplier {
    public final TextureEntry entry;
    public final long handle;

    public TextureRelease(TextureEntry entry, long handle) {
        this.entry = entry;
        this.handle = handle;
    }

    @Override
    public final boolean getAsBoolean() {
        synchronized (entry.lock) {
            return !entry.released && entry.handle == handle;
        }
    }
}
