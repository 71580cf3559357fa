/*
 * Implements WCDB's trace callback with empty bodies, so the statement timings, corruption reports
 * and connection-pool events that WCDB delivers are received and dropped. AbstractDbManager
 * creates one per helper and attaches it to each handle it returns.
 */
package com.ixvivex.kuliaobase.db;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteTrace;

import java.util.List;

/**
 * wcdb的sql执行回调，目前不做处理
 */
public class WcdbSQLiteTrace implements SQLiteTrace {

    public static final String TAG = WcdbSQLiteTrace.class.getSimpleName();

    @Override
    public void onSQLExecuted(SQLiteDatabase database, String sql, int cookie, long timeCost) {
    }

    @Override
    public void onDatabaseCorrupted(SQLiteDatabase dbObj) {

    }

    @Override
    public void onConnectionPoolBusy(SQLiteDatabase db, String sql, List<String> stackTrace, String thread) {
    }

    @Override
    public void onConnectionObtained(SQLiteDatabase db, String connectionInfo, long timeElapsed, boolean sql) {
    }
}
