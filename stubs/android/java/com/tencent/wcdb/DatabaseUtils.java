// Stand-in for WCDB (com.tencent.wcdb): helpers handed on to android.database.DatabaseUtils.
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public class DatabaseUtils {
    public static long queryNumEntries(SQLiteDatabase db, String table, String selection) {
        return queryNumEntries(db, table, selection, null);
    }

    public static long queryNumEntries(SQLiteDatabase db, String table, String selection, String[] args) {
        return android.database.DatabaseUtils.queryNumEntries(db.raw(), table, selection, args);
    }

    public static void dumpCursor(android.database.Cursor cursor) {
        android.database.DatabaseUtils.dumpCursor(cursor);
    }
}
