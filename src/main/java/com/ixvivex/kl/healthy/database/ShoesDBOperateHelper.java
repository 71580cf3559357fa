/*
 * Reads and writes per-day step totals in the bleshoes table of the shared AllOthersDbHelper
 * database. The constructor opens one writable handle, and every method reuses it, so the helper
 * must be constructed before query, addInit or modify is called. addInit inserts a day's first
 * row. query reads that row back by currentDate into a DayStatsDataEntity. modify overwrites the
 * counters of the same row, keyed on the statistics date string.
 */
package com.ixvivex.kl.healthy.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.ixvivex.kl.healthy.entity.DayInitialEntity;
import com.ixvivex.kl.healthy.entity.DayStatsDataEntity;
import com.ixvivex.kuliaobase.db.AllOthersDbHelper;
import com.ixvivex.kuliaobase.log.LogManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;

import ixvivex.com.kimsdk.utils.LogUtils;

public class ShoesDBOperateHelper {
    private static final String TAG = "ShoesDBOperateHelper";

    private AllOthersDbHelper openHelper;
    /**
     * Opened once in the constructor and shared by all methods; nothing in this class closes it.
     */
    private SQLiteDatabase database;

    public ShoesDBOperateHelper(Context context) {
        openHelper = AllOthersDbHelper.getInstance(context);
        if (!helperIsValide()) {
            openHelper = AllOthersDbHelper.getInstance(context);
        }
        database = openHelper.getWritableDatabase();
    }

    private boolean helperIsValide() {
        if (openHelper == null) {
            LogUtils.logi(TAG, "helperIsValide openHelper == null ");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 根据日期查询数据
     */
    public DayStatsDataEntity query(String statsDate) {
        DayStatsDataEntity entity = new DayStatsDataEntity();

        // statsDate is bound as an argument rather than joined into the SQL text. If several rows
        // share the date, the loop overwrites the entity each time, so the last row returned wins.
        // If no row matches, the entity keeps its defaults: null date and timestamp and zero
        // counters.
        Cursor cursor = database.rawQuery("SELECT * FROM bleshoes WHERE currentDate=?;", new String[]{statsDate});
        while (cursor.moveToNext()) {
            entity.setStatsDate(cursor.getString(cursor.getColumnIndex("currentDate")));
            entity.setDayStepNum(cursor.getInt(cursor.getColumnIndex("stepCount")));
            entity.setDayDistance(cursor.getFloat(cursor.getColumnIndex("moveDistance")));
            entity.setDayBaseCalorie(cursor.getFloat(cursor.getColumnIndex("basicCal")));
            entity.setDaySportCalorie(cursor.getFloat(cursor.getColumnIndex("exeCal")));
            entity.setDayAvgExe(cursor.getInt(cursor.getColumnIndex("avgExe")));
            entity.setDayTimestamp(cursor.getString(cursor.getColumnIndex("timeStamp")));
        }
        cursor.close();
        LogManager.healthyLog().file("query() 查：----" + entity.toString());
        return entity;
    }

    /**
     * 向数据库增加一条历史记录，初始化
     */
    public boolean addInit(String statsDate, String timeStamp) {
        try {
            database.beginTransaction();
            // VALUES is positional, so the seven arguments must follow the table's column order:
            // the date first, five zeroed counters, then the timestamp last.
            Object[] bindArgs = new Object[]{statsDate, 0, 0, 0, 0, 0, timeStamp};
            database.execSQL("INSERT INTO bleshoes VALUES(?,?,?,?,?,?,?);", bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            // The finally block still runs before this return. endTransaction is then reached
            // without setTransactionSuccessful, so the insert is rolled back and the caller gets
            // false.
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public boolean addInit(DayInitialEntity entity) {
        LogManager.healthyLog().file("----- addInit() 增----");
        try {
            database.beginTransaction();
            // Same positional order as the zeroed insert, but the counters come from the entity;
            // the double distance and the float calories bind as numbers.
            Object[] bindArgs = new Object[]{
                    entity.getStatsDate(),
                    entity.getStepNum(),
                    entity.getDistance(),
                    entity.getBaseCalorie(),
                    entity.getSportCalories(),
                    entity.getAvgExe(),
                    entity.getDayTimeStamp()
            };
            database.execSQL("INSERT INTO bleshoes VALUES(?,?,?,?,?,?,?);", bindArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 修改当天的步、距离、基础千卡、运动千卡、平均运动量、最新的时间戳
     */
    public boolean modify(DayStatsDataEntity entity) {
        LogManager.healthyLog().file("----- modify() 改----");
        try {
            ContentValues values = new ContentValues();
            values.put("stepCount", entity.getDayStepNum());
            values.put("moveDistance", entity.getDayDistance());
            values.put("basicCal", entity.getDayBaseCalorie());
            values.put("exeCal", entity.getDaySportCalorie());
            values.put("avgExe", entity.getDayAvgExe());
            values.put("timeStamp", entity.getDayTimestamp());
            // Only the six counters are written, and currentDate selects the row. This returns
            // true whenever update does not throw, including when no row has that date, so a day
            // missing from the table has to be inserted with addInit first.
            database.update("bleshoes", values, "currentDate=?", new String[]{entity.getStatsDate()});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 打印
     */
    private void print(String methodName) {
        Log.i(TAG, "-----------" + methodName);
        Cursor cursor = database.query("bleshoes", null, null, null, null, null, null);
        DatabaseUtils.dumpCursor(cursor);
        cursor.close();
    }
}
