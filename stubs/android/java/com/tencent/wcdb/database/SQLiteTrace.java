// Stand-in for WCDB (com.tencent.wcdb.database): trace callbacks. The stand-in database accepts
// a callback and never calls it.
package com.tencent.wcdb.database;

import java.util.List;

public interface SQLiteTrace {
    void onSQLExecuted(SQLiteDatabase db, String sql, int type, long timeCost);

    void onConnectionPoolBusy(SQLiteDatabase db, String sql, List<String> stackTrace, String thread);

    void onDatabaseCorrupted(SQLiteDatabase db);

    void onConnectionObtained(SQLiteDatabase db, String sql, long waitTime, boolean isPrimary);
}
