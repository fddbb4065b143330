/*
 * Reads a query's rows into a result; CONTEXT_LIST reads _id, backend_name, priority and extras
 * rows into a list of BackendContext.
 */
package app.store;

import android.database.Cursor;

import app.transport.BackendContext;

import java.util.ArrayList;
import java.util.List;

public interface CursorReader {
    Object read(Cursor cursor);

    CursorReader CONTEXT_LIST = cursor -> {
        List<BackendContext> contexts = new ArrayList<>();
        while (cursor.moveToNext()) {
            contexts.add(new BackendContext(cursor.getLong(0), cursor.getString(1), cursor.getInt(2),
                    cursor.isNull(3) ? null : cursor.getBlob(3)));
        }
        return contexts;
    };
}
