/*
 * One status upload: its kind and the records it carries.
 */
package app.compat;

import java.util.List;

public final class TranslateRequest {
    public final int kind;
    public final List<TranslateRecord> records;

    public TranslateRequest(int kind, List<TranslateRecord> records) {
        this.kind = kind;
        this.records = records;
    }

    @Override
    public String toString() {
        return kind + " " + records;
    }
}
