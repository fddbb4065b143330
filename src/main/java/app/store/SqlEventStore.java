/*
 * Stored transport events in the database that its SchemaHelper opens; clock gives the wall time
 * that purges count back from.
 */
package app.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.support.Ticker;
import app.support.Token;

public final class SqlEventStore {
    public final Token clock;
    public final Ticker uptime;
    public final StoreConfig config;
    public final SchemaHelper helper;

    public SqlEventStore(Token clock, Ticker uptime, StoreConfig config, SchemaHelper helper) {
        this.clock = clock;
        this.uptime = uptime;
        this.config = config;
        this.helper = helper;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** Reads the cursor with the reader and closes it, also when reading throws. */
    public static Object readCursor(Cursor cursor, CursorReader reader) {
        try {
            return reader.read(cursor);
        } finally {
            cursor.close();
        }
    }
}
