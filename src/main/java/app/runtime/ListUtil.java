/*
 * List helpers.
 */
package app.runtime;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ListUtil {
    private ListUtil() {
    }

    /** An unmodifiable copy of the first size items. */
    public static List fromArray(int size, Object[] items) {
        return Collections.unmodifiableList(Arrays.asList(Arrays.copyOf(items, size)));
    }
}
