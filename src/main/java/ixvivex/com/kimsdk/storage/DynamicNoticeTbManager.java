/*
 * Keeps DynamicNotice records in the dynamicNotice table through an AllOthersDbHelper, using the
 * same split as the content table. Public methods open the database, delegate to an Op method that
 * takes an open SQLiteDatabase, and then close it. Op methods can also be combined under a
 * caller's transaction. addOrUpdateDynamicNoticeOp first looks a notice up, by dynamicId, actNo
 * and replyType for a "like" and by noticeId otherwise, and then inserts or updates. The batch
 * form stops at the first failure, so its transaction rolls back. Rows whose isRead is 0 are the
 * ones counted as unread and changed by the mark-all-read update.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;
import android.util.Log;

import com.ixvivex.kuliaobase.db.AllOthersDbHelper;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ixvivex.com.kimsdk.external.dynamics.DynamicNotice;
import ixvivex.com.kimsdk.utils.LogUtils;

public class DynamicNoticeTbManager {
    public final static String TAG = "DynamicNoticeTbManager";

    /**
     * Shared helper that hands out and closes the database. When it is null, helperIsValide makes
     * each non-Op method return false, null or 0.
     */
    private AllOthersDbHelper openHelper;//数据库数据操作对象

    public DynamicNoticeTbManager(AllOthersDbHelper openHelper) {
        this.openHelper = openHelper;
    }

    private boolean helperIsValide() {
        if (openHelper == null) {
            LogUtils.logi(TAG, "helperIsValide openHelper == null ");
            return false;
        }
        return true;
    }

    //---------------------------DynamicNotice Tb 具体操作方法--------------------------------

    //批量添加或更新多条动态通知
    public boolean addOrUpdateDynamicNotices(List<DynamicNotice> dynamicNoticeList) {
        // All notices are written in one transaction. The Op returns false on the first failed
        // row, which throws here, so setTransactionSuccessful is skipped and endTransaction
        // discards the whole batch. For example, with three notices where the second update
        // matches no row, none of the three is kept.
        if (!helperIsValide())
            return false;

        SQLiteDatabase db = openHelper.getWritableDb();
        if (null == db) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        db.beginTransaction();
        try {
            if (!addOrUpdateDynamicNoticesOp(db, dynamicNoticeList)) {
                throw new Exception("DynamicNoticeTbManager addOrUpdateDynamicNoticesOp fail");
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
            return false;
        } finally {
            // Runs after the return value is fixed. endTransaction is called only on an open
            // database; the table is then dumped to the log and the database closed.
            if (db.isOpen()) { //db若被关闭不可访问,故先判断
                db.endTransaction();
            }
            LogUtils.logi(TAG, "addOrUpdateDynamicNotices dynamicNoticeList.size(): " + dynamicNoticeList.size());
            StoreHelper.printTableAll(db, "dynamicNotice");
            openHelper.closeDb();
        }
    }

    //批量添加或更新多条动态通知Op
    public boolean addOrUpdateDynamicNoticesOp(SQLiteDatabase db, List<DynamicNotice> replyDynamicList) {
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        // Stops at the first notice whose upsert returns false. An empty list returns true.
        for (DynamicNotice dynamicNotice : replyDynamicList) {
            if (!addOrUpdateDynamicNoticeOp(db, dynamicNotice)) {
                return false;
            }
        }

        return true;
    }

    //添加或更新一条动态通知
    public boolean addOrUpdateDynamicNotice(DynamicNotice dynamicNotice) {
        // Single-notice upsert without a transaction. The table is dumped to the log before the
        // database is closed.
        LogUtils.logi(TAG, "addOrUpdateDynamicNotice");
        if (!helperIsValide())
            return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (null == db) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        boolean b = addOrUpdateDynamicNoticeOp(db, dynamicNotice);
        StoreHelper.printTableAll(db, "dynamicNotice");
        openHelper.closeDb();
        return b;
    }

    //添加或更新一条动态通知Op
    public boolean addOrUpdateDynamicNoticeOp(SQLiteDatabase db, DynamicNotice dynamicNotice) {
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        // For replyType "like" the lookup key is dynamicId, actNo and replyType, so a repeated
        // like from the same actNo on the same dynamic resolves to the existing row. Any other
        // replyType is looked up by noticeId.
        DynamicNotice dynamicNotice2 = searchDynamicNoticeOp(db, dynamicNotice);
        if (null == dynamicNotice2) {
            // The result of the insert or update becomes this method's result, which the batch Op
            // uses to decide whether to continue.
            return addDynamicNoticeOp(db, dynamicNotice);
        } else {
            return updateDynamicNoticeOp(db, dynamicNotice);
        }
    }

    //添加一条动态通知Op
    public boolean addDynamicNoticeOp(SQLiteDatabase db, DynamicNotice dynamicNotice) {
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        ContentValues contentValues = createContentValue(dynamicNotice);
        long b = db.insert("dynamicNotice", null, contentValues);
        Log.i(TAG, "addDynamicNoticeOp   insert: " + b);
        // -1 from insert becomes false here.
        return b != -1;
    }

    //更新一条动态通知
    public boolean updateDynamicNotice(DynamicNotice dynamicNotice) {
        if (!helperIsValide())
            return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (null == db) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        boolean b = updateDynamicNoticeOp(db, dynamicNotice);
        openHelper.closeDb();
        return b;
    }

    //更新一条动态通知
    public boolean updateDynamicNoticeOp(SQLiteDatabase db, DynamicNotice dynamicNotice) {
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        // replyType must be non-null, as equals is called on it. Only "comment" updates by
        // noticeId; every other replyType, not just "like", takes the like path, which matches
        // rows whose replyType is "like".
        if (dynamicNotice.getReplyType().equals("comment")) {
            return updateDynamicNoticeCommitOp(db, dynamicNotice);
        } else {
            return updateDynamicNoticeLikeOp(db, dynamicNotice);
        }
    }

    //更新一条动态通知 评论
    public boolean updateDynamicNoticeCommitOp(SQLiteDatabase db, DynamicNotice dynamicNotice) {
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        ContentValues contentValues = createContentValue(dynamicNotice);
        // Overwrites all seven columns of the row with that noticeId. Returns false when no row
        // matched.
        int rows = db.update("dynamicNotice", contentValues, "noticeId=?", new String[]{dynamicNotice.getNoticeId() + ""});
        Log.i(TAG, "updateDynamicNoticeCommitOp   update: " + rows);
        return rows > 0 ? true : false;
    }

    //更新一条动态通知 点赞
    public boolean updateDynamicNoticeLikeOp(SQLiteDatabase db, DynamicNotice dynamicNotice) {
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        ContentValues contentValues = createContentValue(dynamicNotice);
        // Matches the like key with a literal "like", so the stored noticeId, replyTime and isRead
        // are replaced by the incoming notice's values. A like from actor A on dynamic 7 received
        // twice leaves one row holding the latest values.
        int rows = db.update("dynamicNotice", contentValues, "dynamicId=? and actNo=? and replyType=?",
                new String[]{dynamicNotice.getDynamicId() + "", dynamicNotice.getActNo(), "like"});
        Log.i(TAG, "updateDynamicNoticeLikeOp   update: " + rows);
        return rows > 0 ? true : false;
    }

    //设置所有动态通知为已读
    public boolean setAllDynamicNoticeRead() {
        if (!helperIsValide())
            return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (null == db) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        boolean b = setAllDynamicNoticeReadOp(db);
        StoreHelper.printTableAll(db, "dynamicNotice");
        openHelper.closeDb();
        return b;
    }

    //设置所有动态通知为已读Op
    public boolean setAllDynamicNoticeReadOp(SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        // Only rows with isRead 0 are changed, to the value StoreHelper.boolean2dbInt(true) gives.
        // True is returned whatever the row count, including zero.
        ContentValues contentValues = createUpdateReadContentValue();
        int rows = db.update("dynamicNotice", contentValues, "isRead=?", new String[]{"0"});
        Log.i(TAG, "setAllDynamicNoticeReadOp   update: " + rows);
        return true;
    }

    //根据noticeId查询一条DynamicNotice
    public DynamicNotice searchDynamicNoticeOp(SQLiteDatabase db, long noticeId) {
        if (db == null) {
            return null;
        }
        if (!db.isOpen()) {
            return null;
        }

        // No limit is set, so if several rows share the noticeId, the first one the cursor yields
        // is returned.
        Cursor cursor = db.query("dynamicNotice", null, "noticeId=?",
                new String[]{noticeId + ""}, null, null, null, null);
        List<DynamicNotice> replyDynamicList = getCursorList(cursor);
        Log.i(TAG, "searchDynamicNoticeOp   Cursor: " + replyDynamicList.size());
        StoreHelper.printCursor(cursor);
        cursor.close();

        if (replyDynamicList.size() > 0) {
            return replyDynamicList.get(0);
        }

        return null;
    }

    //点赞按dynamicId actNo replyType查询，其余按noticeId查询一条DynamicNotice
    public DynamicNotice searchDynamicNoticeOp(SQLiteDatabase db, DynamicNotice dynamicNotice) {
        if (db == null) {
            return null;
        }
        if (!db.isOpen()) {
            return null;
        }

        // replyType must be non-null here as well, because equals is called on it.
        if (dynamicNotice.getReplyType().equals("like")) {
            return searchDynamicNoticeOp(db, dynamicNotice.getDynamicId(), dynamicNotice.getActNo(), dynamicNotice.getReplyType());
        } else {
            return searchDynamicNoticeOp(db, dynamicNotice.getNoticeId());
        }
    }

    //根据dynamicId actNo replyType查询一条DynamicNotice
    public DynamicNotice searchDynamicNoticeOp(SQLiteDatabase db, long dynamicId, String actNo, String replyType) {
        if (db == null) {
            return null;
        }
        if (!db.isOpen()) {
            return null;
        }

        // actNo + "" turns a null actNo into the text "null", so such a lookup compares against
        // that string.
        Cursor cursor = db.query("dynamicNotice", null, "dynamicId=? and actNo=? and replyType=?",
                new String[]{dynamicId + "", actNo + "", replyType}, null, null, null, null);
        List<DynamicNotice> replyDynamicList = getCursorList(cursor);
        Log.i(TAG, "searchDynamicNoticeOp22   Cursor: " + replyDynamicList.size());
        StoreHelper.printCursor(cursor);
        cursor.close();

        if (replyDynamicList.size() > 0) {
            return replyDynamicList.get(0);
        }

        return null;
    }

    //统计动态通知未读消息数量
    public long searchDynamicNoticeUnreadNum() {
        // 0 is returned both when the database is unavailable and when nothing is unread, so
        // callers cannot tell these apart.
        if (!helperIsValide())
            return 0;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (null == db)
            return 0;
        if (!db.isOpen())
            return 0;

        long unreadNum = searchDynamicNoticeUnreadNumOp(db);
        openHelper.closeDb();
        return unreadNum;
    }

    //统计动态通知未读消息数量Op
    public long searchDynamicNoticeUnreadNumOp(SQLiteDatabase db) {
        if (null == db)
            return 0;
        if (!db.isOpen())
            return 0;

        // Counts rows whose isRead is 0 with a COUNT query, without loading the rows themselves.
        return DatabaseUtils.queryNumEntries(db, "dynamicNotice", "isRead=?", new String[]{"0"});
    }

    //删除 DynamicNotice
    public boolean deleteDynamicNotice(long noticeId) {
        if (!helperIsValide())
            return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (null == db) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        // Deletes directly rather than through an Op method. True is returned even when no row had
        // that noticeId.
        int b = db.delete("dynamicNotice", "noticeId=?", new String[]{noticeId + ""});
        Log.i(TAG, "deleteDynamicNotice b: " + b);
        openHelper.closeDb();
        return true;
    }

    /**
     * Builds seven columns. replyTime is stored as epoch milliseconds from Date.getTime, so
     * getReplyTime must be non-null, and getCursorContent rebuilds the Date from that number.
     */
    private ContentValues createContentValue(DynamicNotice dynamicNotice) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("noticeId", dynamicNotice.getNoticeId());
        contentValues.put("dynamicId", dynamicNotice.getDynamicId());
        contentValues.put("replyType", dynamicNotice.getReplyType());
        contentValues.put("opType", dynamicNotice.getOpType());
        contentValues.put("actNo", dynamicNotice.getActNo());
        contentValues.put("replyTime", dynamicNotice.getReplyTime().getTime());
        contentValues.put("isRead", dynamicNotice.getIsRead());
        return contentValues;
    }

    /**
     * Used by setAllDynamicNoticeReadOp. Only isRead is set, so the update leaves the other
     * columns as they are.
     */
    private ContentValues createUpdateReadContentValue() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isRead", StoreHelper.boolean2dbInt(true));
        return contentValues;
    }

    /**
     * Reads every remaining row. Because the return sits in finally, an exception mid-way is
     * printed and the rows collected so far are still returned.
     */
    private List<DynamicNotice> getCursorList(Cursor cursor) {
        List<DynamicNotice> dynamicNoticeList = new ArrayList<DynamicNotice>();

        try {
            while (cursor.moveToNext()) {
                DynamicNotice dynamicNotice = getCursorContent(cursor);
                dynamicNoticeList.add(dynamicNotice);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            return dynamicNoticeList;
        }
    }

    /**
     * Reads the row at the current position. The null branch applies only to an empty cursor,
     * which the moveToNext loop never passes in. opType and isRead are read as ints, and replyTime
     * is converted from a long back to a Date.
     */
    private DynamicNotice getCursorContent(Cursor cursor) {
        if (cursor.getCount() == 0) {
            return null;
        }
        long noticeId = cursor.getLong(cursor.getColumnIndex("noticeId"));
        long dynamicId = cursor.getLong(cursor.getColumnIndex("dynamicId"));
        String replyType = cursor.getString(cursor.getColumnIndex("replyType"));
        int opType = cursor.getInt(cursor.getColumnIndex("opType"));
        String actNo = cursor.getString(cursor.getColumnIndex("actNo"));
        Date replyTime = new Date(cursor.getLong(cursor.getColumnIndex("replyTime")));
        int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
        DynamicNotice dynamicNotice = new DynamicNotice(noticeId, dynamicId, replyType, opType, actNo,
                replyTime, isRead);
        return dynamicNotice;
    }
}
