/*
 * Persists reply records in the "dynamicReply" table of the WCDB database supplied by
 * AllOthersDbHelper, and reads them back by reply id or by dynamic id. Each public method without
 * the Op suffix checks the helper and opens a writable or readable database. It then delegates to
 * the matching Op method and calls closeDb on the helper. The Op methods use a database the caller
 * has already opened, so several can run inside one transaction without opening or closing
 * anything. createContentValue and getCursorContent share one column list, so a column added to
 * one must be added to the other.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;
import android.util.Log;

import com.ixvivex.kuliaobase.db.AllOthersDbHelper;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ixvivex.com.kimsdk.external.dynamics.DynamicReply;
import ixvivex.com.kimsdk.utils.LogUtils;

/**
 * 描述： 动态回复表管理
 */
public class DynamicReplyTbManager {
    public static final String TAG = "DynamicReplyTbManager";

    /**
     * Source of every database handle here; when it is null, each public method returns false or
     * null without touching storage.
     */
    private AllOthersDbHelper openHelper;

    public DynamicReplyTbManager(AllOthersDbHelper openHelper) {
        this.openHelper = openHelper;
    }

    private boolean helperIsValide() {
        if (openHelper == null) {
            LogUtils.logi(TAG, "helperIsValide openHelper == null ");
            return false;
        }
        return true;
    }

    /**
     * Writes the whole list inside one transaction. A false result from the Op method becomes an
     * exception, so setTransactionSuccessful is skipped and endTransaction rolls the batch back.
     * The finally block still logs, prints the table and closes the database on that path, and the
     * method returns false.
     */
    public boolean addOrUpdateDynamicReplys(List<DynamicReply> dynamicReplyList) {
        if (!helperIsValide()) return false;
        final SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        boolean b = false;
        db.beginTransaction();
        try {
            b = addOrUpdateDynamicReplysOp(db, dynamicReplyList);
            if (!b) {
                throw new Exception(TAG + " addDynamicReplyOp fail");
            } else {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // endTransaction runs only while the database is still open, and always before
            // closeDb, so the transaction is finished before the handle is released.
            if (db.isOpen()) {
                db.endTransaction();
            }
            LogUtils.logi(TAG, "addOrUpdateDynamicReplys dynamicReplyList.size(): " + dynamicReplyList.size());
            StoreHelper.printTableAll(db, "dynamicReply");
            openHelper.closeDb();
        }
        return true;
    }

    /**
     * Upserts each reply in list order. The result is true whenever the database is open; a single
     * failed insert or update is not reported, so one bad row does not abort the batch.
     */
    public boolean addOrUpdateDynamicReplysOp(SQLiteDatabase db, List<DynamicReply> dynamicReplyList) {
        if (db == null) return false;
        if (!db.isOpen()) return false;
        for (DynamicReply dynamicReply : dynamicReplyList) {
            ContentValues contentValues = createContentValue(dynamicReply);
            //先add，若return -1 失败，再update
            long r = db.insert("dynamicReply", null, contentValues);
            // insert gives -1 when the row is not added; the same values then overwrite the stored
            // row with a matching replyId.
            if (r == -1) {
                db.update("dynamicReply", contentValues, "replyId=?", new String[]{"" + dynamicReply.getReplyId()});
            }
        }
        return true;
    }

    public boolean addOrUpdateDynamicReply(DynamicReply dynamicReply) {
        if (!helperIsValide()) return false;
        final SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        boolean b = addOrUpdateDynamicReplyOp(db, dynamicReply);
        openHelper.closeDb();
        return b;
    }

    /**
     * Same insert-then-update rule for one reply: true when the insert worked, otherwise the
     * update's result. That result is true whenever the database is open, even if no row matched.
     */
    public boolean addOrUpdateDynamicReplyOp(SQLiteDatabase db, DynamicReply dynamicReply) {
        if (db == null) return false;
        if (!db.isOpen()) return false;

        boolean b = addDynamicReplyOp(db, dynamicReply);
        if (b) {
            return true;
        } else {
            b = updateDynamicReplyOp(db, dynamicReply);
            return b;
        }
    }

    public boolean addDynamicReply(DynamicReply dynamicReply) {
        if (!helperIsValide()) return false;
        final SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        boolean b = addDynamicReplyOp(db, dynamicReply);
        openHelper.closeDb();
        return b;
    }

    /**
     * 增加
     */
    public boolean addDynamicReplyOp(SQLiteDatabase db, DynamicReply dynamicReply) {
        if (db == null) return false;
        if (!db.isOpen()) return false;
        long ret = db.insert("dynamicReply", null, createContentValue(dynamicReply));
        LogUtils.logi(TAG, "addDynamicReplyOp insert: " + ret);
        StoreHelper.printTableAll(db, "dynamicReply");
        if (ret != -1) return true;
        else return false;
    }

    /**
     * Matches on replyId; the count of changed rows is only logged, so a reply with no stored row
     * still yields true.
     */
    public boolean updateDynamicReplyOp(SQLiteDatabase db, DynamicReply dynamicReply) {
        if (db == null) return false;
        if (!db.isOpen()) return false;
        ContentValues contentValues = createContentValue(dynamicReply);
        int update = db.update("dynamicReply", contentValues, "replyId=?", new String[]{"" + dynamicReply.getReplyId()});
        LogUtils.logi(TAG, "updateDynamicReplyOp update: " + update);
        StoreHelper.printTableAll(db, "dynamicReply");
        return true;
    }

    public List<DynamicReply> searchReplyByDynamicId(long dynamicId) {
        if (!helperIsValide()) return null;
        final SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        List<DynamicReply> ret = searchReplyByDynamicIdOp(db, dynamicId);
        openHelper.closeDb();
        return ret;
    }

    /**
     * 查询
     *
     * @param dynamicId 动态id
     */
    public List<DynamicReply> searchReplyByDynamicIdOp(SQLiteDatabase db, long dynamicId) {
        if (db == null) return new ArrayList<>();
        if (!db.isOpen()) return new ArrayList<>();
        String selection = "dynamicId=?";
        String[] selectionArgs = new String[]{dynamicId + ""};
        Cursor mCursor = db.query("dynamicReply", null, selection, selectionArgs, null, null, null, null);
        List<DynamicReply> ret = getCursorList(mCursor);
        LogUtils.logi(TAG, "searchReplyByDynamicIdOp :" + dynamicId);
        StoreHelper.printCursor(mCursor);
        mCursor.close();
        return ret;
    }

    public DynamicReply searchDynamicReply(long replyId) {
        if (!helperIsValide()) return null;
        final SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        DynamicReply ret = searchDynamicReplyOp(db, replyId);
        openHelper.closeDb();
        return ret;
    }

    /**
     * Reads every row whose replyId matches and returns the first. It returns null when none is
     * stored or the database is missing or closed.
     */
    public DynamicReply searchDynamicReplyOp(SQLiteDatabase db, long replyId) {
        if (db == null) return null;
        if (!db.isOpen()) return null;
        String selection = "replyId=?";
        String[] selectionArgs = new String[]{replyId + ""};
        Cursor mCursor = db.query("dynamicReply", null, selection, selectionArgs, null, null, null, null);
        List<DynamicReply> ret = getCursorList(mCursor);
        Log.i(TAG, "searchDynamicReplyOp   Cursor: " + ret.size());
        StoreHelper.printCursor(mCursor);
        mCursor.close();

        if (ret.size() > 0) {
            return ret.get(0);
        } else {
            return null;
        }
    }

    public boolean deleteDynamicReply(long replyId) {
        if (!helperIsValide()) return false;
        final SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        boolean b = deleteDynamicReplyOp(db, replyId);
        openHelper.closeDb();
        return b;
    }

    /**
     * 删除
     */
    public boolean deleteDynamicReplyOp(SQLiteDatabase db, long dynamicId) {
        if (db == null) return false;
        if (!db.isOpen()) return false;
        String whereClause = "replyId=?";
        String whereArgs[] = new String[]{dynamicId + ""};
        int b = db.delete("dynamicReply", whereClause, whereArgs);
        Log.i(TAG, "deleteDynamicReplyOp b: " + b);
        return true;
    }

    //各个字段设置
    // replyId  dynamicId  actNo  targetActNo  replyTime  replyType  replyContent
    private ContentValues createContentValue(DynamicReply dynamicReply) {
        ContentValues values = new ContentValues();
        values.put("replyId", dynamicReply.getReplyId());
        values.put("dynamicId", dynamicReply.getDynamicId());
        values.put("actNo", dynamicReply.getActNo());

        values.put("targetActNo", dynamicReply.getTargetActNo());
        values.put("replyTime", dynamicReply.getReplyTime().getTime());
        values.put("replyType", dynamicReply.getReplyType());

        values.put("replyContent", dynamicReply.getReplyContent());
        return values;
    }

    //extract db results to List
    private List<DynamicReply> getCursorList(Cursor cursor) {
        final List<DynamicReply> rst = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                DynamicReply tmp = getCursorContent(cursor);
                rst.add(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    private DynamicReply getCursorContent(Cursor cursor) {
        // getCursorList never reaches this with a zero-row cursor, since moveToNext returns false
        // first.
        if (cursor.getCount() == 0) return null;

        long replyId = cursor.getLong(cursor.getColumnIndex("replyId"));
        long dynamicId = cursor.getLong(cursor.getColumnIndex("dynamicId"));
        String actNo = cursor.getString(cursor.getColumnIndex("actNo"));

        String targetActNo = cursor.getString(cursor.getColumnIndex("targetActNo"));
        long replyTimeInt = cursor.getLong(cursor.getColumnIndex("replyTime"));
        Date replyTime = new Date(replyTimeInt);
        String replyType = cursor.getString(cursor.getColumnIndex("replyType"));
        String replyContent = cursor.getString(cursor.getColumnIndex("replyContent"));
        DynamicReply ret = new DynamicReply(replyId, dynamicId, actNo, targetActNo, replyTime, replyType, replyContent);
        return ret;
    }
}
