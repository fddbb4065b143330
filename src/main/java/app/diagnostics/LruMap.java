/*
 * Caps a LinkedHashMap at eight entries, dropping the eldest after each insert.
 */
package app.diagnostics;

import java.util.LinkedHashMap;
import java.util.Map;

/** LinkedHashMap that keeps at most eight entries. */
public final class LruMap extends LinkedHashMap {
        /**
         * With accessOrder true, the eldest entry is the least recently accessed one.
         */
        @Override public boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 8;
        }

        public LruMap(int initialCapacity, float loadFactor, boolean accessOrder) {
            super(initialCapacity, loadFactor, accessOrder);
        }
    }
