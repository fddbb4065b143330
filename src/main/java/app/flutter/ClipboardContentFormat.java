/*
 * Maps a MIME type to the single clipboard format, where only "text/plain" gives PLAIN_TEXT. Any
 * other type, null included, throws NoSuchFieldException unchecked through sneakyThrow, so callers
 * get a checked exception the method never declares.
 */
package app.flutter;

public enum ClipboardContentFormat {

    PLAIN_TEXT;

    
    public static ClipboardContentFormat fromMimeType(String type) {
        try {
            for (ClipboardContentFormat format : values()) {
                format.getClass();
                if ("text/plain".equals(type)) {
                    return format;
                }
            }
            throw new NoSuchFieldException("No such ClipboardContentFormat: " + type);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
