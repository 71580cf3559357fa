/*
 * Stores DynamicContent records in the dynamicContent table through an AllOthersDbHelper, with
 * each public operation paired with an Op method that takes an already open SQLiteDatabase. The
 * plain methods get a writable or readable database, call the matching Op and then call closeDb.
 * The Op methods can instead be chained by a caller that holds its own database or transaction.
 * Writes are upserts: insert first and, when insert returns -1, update the row with the same
 * contentId. Rows are turned back into DynamicContent objects by getCursorList and
 * getCursorContent, which read the same six columns that createContentValue writes.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;
import android.util.Log;

import com.ixvivex.kuliaobase.db.AllOthersDbHelper;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.dynamics.DynamicAndContent;
import ixvivex.com.kimsdk.external.dynamics.DynamicContent;
import ixvivex.com.kimsdk.utils.LogUtils;

public class DynamicContentTbManager {
    public final static String TAG = "DynamicContentTbManager";

    /**
     * Shared helper that hands out and closes the database. When it is null, helperIsValide makes
     * every non-Op method return false or null without touching any table.
     */
    private AllOthersDbHelper openHelper;//数据库数据操作对象

    public DynamicContentTbManager(AllOthersDbHelper openHelper) {
        this.openHelper = openHelper;
    }

    private boolean helperIsValide() {
        if (openHelper == null) {
            LogUtils.logi(TAG, "helperIsValide openHelper == null ");
            return false;
        }
        return true;
    }

    //---------------------------DynamicContent Tb 具体操作方法--------------------------------

    //批量添加或更新多个动态内容
    public boolean addOrUpdateDynamicContents(List<DynamicContent> dynamicContentList) {
        // Writes the whole list in one transaction. setTransactionSuccessful is reached only when
        // the Op returns true without throwing; otherwise endTransaction rolls back every row
        // written so far.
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
            if (!addOrUpdateDynamicsContentOp(db, dynamicContentList)) {
                throw new Exception("DynamicContentTbManager addOrUpdateDynamicContents fail");
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
            return false;
        } finally {
            // The return value chosen in try or catch is kept while this block ends the
            // transaction, logs, dumps the table and closes the database. endTransaction is
            // skipped when the database is no longer open.
            if (db.isOpen()) { //db若被关闭不可访问,故先判断
                db.endTransaction();
            }
            LogUtils.logi(TAG, "addDynamics dynamicContentList.size(): " + dynamicContentList.size());
            StoreHelper.printTableAll(db, "dynamicContent");
            openHelper.closeDb();
        }
    }

    //添加或更新多个动态内容Op
    public boolean addOrUpdateDynamicsContentOp(SQLiteDatabase db, List<DynamicContent> dynamicContentList) {
        // The result of each single upsert is ignored, so with an open database this returns true
        // for any list, including an empty one. Only an exception from a row makes the
        // transactional caller roll back.
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        for (DynamicContent dynamicContent : dynamicContentList) {
            addOrUpdateDynamicContentOp(db, dynamicContent);
        }

        return true;
    }

    //添加或更新多个动态内容+点赞评论Op
    public boolean addOrUpdateDynamicsContentOp2(SQLiteDatabase db, List<DynamicAndContent> dynamicContentList) {
        // Only the DynamicContent part of each DynamicAndContent is written, and only to the
        // dynamicContent table.
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        for (DynamicAndContent dynamicContent : dynamicContentList) {
            addOrUpdateDynamicContentOp2(db, dynamicContent);
        }

        return true;
    }

    //添加或更新一个动态内容
    private boolean addOrUpdateDynamicContent(DynamicContent dynamicContent) {
        // Single-row upsert without a transaction. The database is closed after the Op, and true
        // is returned whether the insert or the update took effect.
        if (!helperIsValide())
            return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (null == db) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        addOrUpdateDynamicContentOp(db, dynamicContent);
        openHelper.closeDb();
        return true;
    }

    //添加或更新一个动态内容Op
    private boolean addOrUpdateDynamicContentOp(SQLiteDatabase db, DynamicContent dynamicContent) {
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        ContentValues contentValues = createContentValue(dynamicContent);
        // insert returns the new row id, or -1 on failure. On -1 the same values update the row
        // whose contentId matches; for contentId 42 the update's where argument is the text "42".
        long b = db.insert("dynamicContent", null, contentValues);
        if (b == -1) {
            db.update("dynamicContent", contentValues, "contentId=?", new String[]{dynamicContent.getContentId() + ""});
        }
        return true;
    }

    //添加更新一个动态内容Op
    public boolean addOrUpdateDynamicContentOp2(SQLiteDatabase db, DynamicAndContent dynamicAndContent) {
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        // getDynamicContent must return a non-null object, since createContentValue reads its
        // getters directly.
        DynamicContent dynamicContent = dynamicAndContent.getDynamicContent();
        ContentValues contentValues = createContentValue(dynamicContent);
        long b = db.insert("dynamicContent", null, contentValues);
        if (b == -1) {
            db.update("dynamicContent", contentValues, "contentId=?", new String[]{dynamicContent.getContentId() + ""});
        }

        Log.i(TAG, "addOrUpdateDynamicContentOp2  ");
        return true;
    }

    //根据contentId查询一条DynamicContent
    public DynamicContent searchDynamicContent(long contentId) {
        if (!helperIsValide())
            return null;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) {
            return null;
        }
        if (!db.isOpen()) {
            return null;
        }

        DynamicContent dynamicContent = searchDynamicContentOp(db, contentId);

        openHelper.closeDb();
        return dynamicContent;
    }

    //根据contentId查询一条DynamicContentOp
    public DynamicContent searchDynamicContentOp(SQLiteDatabase db, long contentId) {
        if (db == null) {
            return null;
        }

        if (!db.isOpen()) {
            return null;
        }

        // The limit argument "1" caps the query at one row, so at most one DynamicContent is built
        // even if several rows share the contentId.
        Cursor cursor = db.query("dynamicContent", null, "contentId=?", new String[]{contentId + ""}, null, null, null, "1");
        List<DynamicContent> dynamicContentList = getCursorList(cursor);
        Log.i(TAG, "searchDynamicContentOp   Cursor: " + dynamicContentList.size());
        StoreHelper.printCursor(cursor);
        cursor.close();

        // An empty result gives null, the same value returned when the database was unavailable.
        if (dynamicContentList.size() > 0) {
            return dynamicContentList.get(0);
        }

        return null;
    }

    //删除DynamicContent
    public boolean deleteDynamicContent(long contentId) {
        if (!helperIsValide())
            return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (null == db) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }

        boolean b = deleteDynamicContentOp(db, contentId);
        openHelper.closeDb();
        return b;
    }

    //删除DynamicContentOp
    public boolean deleteDynamicContentOp(SQLiteDatabase db, long contentId) {
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        // Returns true whenever the database was open, even when no row had that contentId and the
        // delete count is 0. The count is only logged.
        int b = db.delete("dynamicContent", "contentId=?", new String[]{contentId + ""});
        Log.i(TAG, "deleteDynamic b: " + b);
        return true;
    }

    /**
     * The keys here must match the column names read back in getCursorContent. contentId is also
     * the key used by update, search and delete.
     */
    private ContentValues createContentValue(DynamicContent dynamicContent) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("contentId", dynamicContent.getContentId());
        contentValues.put("authorActNo", dynamicContent.getAuthorActNo());
        contentValues.put("authorNickName", dynamicContent.getAuthorNickName());
        contentValues.put("contentType", dynamicContent.getContentType());
        contentValues.put("content", dynamicContent.getContent());
        contentValues.put("refUrl", dynamicContent.getRefUrl());
        return contentValues;
    }

    /**
     * Reads every remaining row. Because the return sits in finally, an exception mid-way is
     * printed and the rows collected so far are still returned.
     */
    private List<DynamicContent> getCursorList(Cursor cursor) {
        List<DynamicContent> dynamicContentList = new ArrayList<DynamicContent>();

        try {
            while (cursor.moveToNext()) {
                DynamicContent dynamicContent = getCursorContent(cursor);
                dynamicContentList.add(dynamicContent);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            return dynamicContentList;
        }
    }

    /**
     * Reads the row at the cursor's current position. The getCount check only returns null for an
     * empty cursor, which the moveToNext loop in getCursorList never reaches.
     */
    private DynamicContent getCursorContent(Cursor cursor) {
        if (cursor.getCount() == 0) {
            return null;
        }
        long contentId = cursor.getLong(cursor.getColumnIndex("contentId"));
        String authorActNo = cursor.getString(cursor.getColumnIndex("authorActNo"));
        String authorNickName = cursor.getString(cursor.getColumnIndex("authorNickName"));
        String contentType = cursor.getString(cursor.getColumnIndex("contentType"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String refUrl = cursor.getString(cursor.getColumnIndex("refUrl"));
        DynamicContent dynamicContent = new DynamicContent(contentId, authorActNo, authorNickName, contentType, content, refUrl);
        return dynamicContent;
    }
}
