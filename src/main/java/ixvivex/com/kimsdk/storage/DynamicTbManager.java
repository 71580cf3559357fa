/*
 * Keeps a local copy of dynamics in the "dynamic" table, keyed by dynamicId, and replaces, reads
 * and deletes them by id range or pages backwards from an id. Public methods without the Op suffix
 * check the helper, open a database, call the Op method and then closeDb. The Op methods use a
 * database the caller has already opened, so they can join a transaction. deleteDynamicsOp and
 * searchDynamicOp(db, beginId, endId) share one range rule. Equal ids match that id only; beginId
 * below endId matches beginId inclusive up to endId exclusive; beginId above endId matches every
 * id from beginId upward.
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

import ixvivex.com.kimsdk.external.dynamics.Dynamic;
import ixvivex.com.kimsdk.external.dynamics.DynamicAndContent;
import ixvivex.com.kimsdk.utils.LogUtils;

/**
 * 描述： 动态表管理
 */
public class DynamicTbManager {
    public static final String TAG = "DynamicTbManager";

    private AllOthersDbHelper openHelper;

    public DynamicTbManager(AllOthersDbHelper openHelper) {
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
     * Replaces the range in one transaction, so the delete and all inserts commit or roll back
     * together. The Op method returns false only for a missing or closed database. The exception
     * path that skips setTransactionSuccessful is therefore reached only then, or when a call
     * throws.
     */
    public boolean addDynamics(long beginId, long endId, List<Dynamic> dynamicList) {
        if (!helperIsValide()) return false;
        final SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        boolean b = false;
        db.beginTransaction();
        try {
            b = addDynamicsOp(db, beginId,endId, dynamicList);
            if (!b) {
                throw new Exception(TAG + " addDynamics fail");
            } else {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            LogUtils.logi(TAG, "addDynamics dynamicList.size(): " + dynamicList.size());
            StoreHelper.printTableAll(db, "dynamic");
            openHelper.closeDb();
        }
        return true;
    }

    /**
     * Deleting the range first drops stored dynamics that are absent from the new list. Example:
     * beginId 10 and endId 20 remove ids 10 to 19, then the list is inserted. Ids outside that
     * span are kept, and an insert that fails is ignored.
     */
    public boolean addDynamicsOp(SQLiteDatabase db, long beginId, long endId, List<Dynamic> dynamicList) {
        if (db == null) return false;
        if (!db.isOpen()) return false;
        deleteDynamicsOp(db,beginId,endId);

        for (Dynamic dynamic : dynamicList) {
            addDynamicOp(db, dynamic);
        }
        return true;
    }

    /**
     * Same replace-the-range step for DynamicAndContent entries, but only the Dynamic part of each
     * entry is written to this table.
     */
    public boolean addDynamicsOp2(SQLiteDatabase db, long beginId, long endId, List<DynamicAndContent> dynamicList) {
        if (db == null) return false;
        if (!db.isOpen()) return false;
        deleteDynamicsOp(db,beginId,endId);

        for (DynamicAndContent dynamicAndContent : dynamicList) {
            addDynamicOp2(db, dynamicAndContent);
        }
        Log.i(TAG, "addDynamicsOp2   " );
        return true;
    }

    public boolean addDynamic(Dynamic dynamic) {
        if (!helperIsValide()) return false;
        final SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        boolean b = addDynamicOp(db, dynamic);
        openHelper.closeDb();
        return b;
    }

    /**
     * 增加
     */
    private boolean addDynamicOp(SQLiteDatabase db, Dynamic dynamic) {
        if (db == null) return false;
        if (!db.isOpen()) return false;

        long ret = db.insert("dynamic", null, createContentValue(dynamic));
        if (ret != -1) return true;
        else return false;
    }

    public boolean addDynamicOp2(SQLiteDatabase db, DynamicAndContent dynamicAndContent) {
        if (db == null) return false;
        if (!db.isOpen()) return false;

        long ret = db.insert("dynamic", null, createContentValue(dynamicAndContent.getDynamic()));
        if (ret != -1) return true;
        else return false;
    }

    /**
     * Range read using the shared range rule; returns null when the helper or database is
     * unusable.
     */
    public List<Dynamic> searchDynamic(long beginId, long endId) {
        if (!helperIsValide()) return null;
        final SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        List<Dynamic> ret = searchDynamicOp(db, beginId, endId);
        openHelper.closeDb();
        return ret;
    }

    /**
     * The overload is chosen by argument type. A call whose second argument is an int reaches this
     * paging version, while a long second argument selects the range version above.
     */
    public List<Dynamic> searchDynamic(long beforeId, int count) {
        if (!helperIsValide()) return null;
        final SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        List<Dynamic> ret = searchDynamicOp(db, beforeId, count);
        openHelper.closeDb();
        Log.i(TAG, "searchDynamic   " );
        return ret;
    }

    /**
     * 查询
     * @param beforeId  查询id之前的
     * @param limit  最多条数
     */
    public List<Dynamic> searchDynamicOp(SQLiteDatabase db, long beforeId,int limit) {
        if (db == null) return null;
        if (!db.isOpen()) return null;

        String orderBy = "dynamicId DESC";
        String selection = "dynamicId <?";
        String[] selectionArgs = new String[]{beforeId + ""};
        Cursor mCursor = db.query("dynamic", null, selection, selectionArgs, null, null, orderBy, limit+"");
        List<Dynamic> ret = getCursorList(mCursor);
        Log.i(TAG, "searchDynamicOp   Cursor: " + ret.size());
        StoreHelper.printCursor(mCursor);
        mCursor.close();
        return ret;
    }

    public List<Dynamic> searchDynamicOp(SQLiteDatabase db, long beginId, long endId) {
        if (db == null) return null;
        if (!db.isOpen()) return null;

        String selection;
        String[] selectionArgs;
        if(beginId==endId) {
            selectionArgs = new String[]{beginId + ""};
            selection = "dynamicId =?";
        }
        else if(beginId<endId){
            selectionArgs = new String[]{beginId + "",endId+""};
            selection = "dynamicId >=? and dynamicId<?";
        }else{ //查询大于等于beginId的dynamic
            // beginId 20 with endId 10 selects 20 and every larger id; this branch has no upper
            // bound.
            selectionArgs = new String[]{beginId+""};
            selection = "dynamicId >=?";
        }

        Cursor mCursor = db.query("dynamic", null, selection, selectionArgs, null, null, null, null);
        List<Dynamic> ret = getCursorList(mCursor);
        Log.i(TAG, "searchDynamicOp   Cursor: " + ret.size());
        StoreHelper.printCursor(mCursor);
        mCursor.close();

        return ret;
    }

    /**
     * Returns true whenever the database opened, whatever was deleted; the Op result is only
     * logged.
     */
    public boolean deleteDynamics(long beginId, long endId) {
        if (!helperIsValide()) return false;
        final SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        boolean b = deleteDynamicsOp(db, beginId,endId);
        Log.i(TAG, "deleteDynamic b: " + b);
        openHelper.closeDb();
        return true;
    }

    public boolean deleteDynamic(long dynamicId) {
        if (!helperIsValide()) return false;
        final SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        boolean b =deleteDynamicOp(db, dynamicId);
        openHelper.closeDb();
        return b;
    }

    public boolean deleteDynamicOp(SQLiteDatabase db, long dynamicId) {
        // Passes the id as both bounds, so the equal-ids branch deletes just that dynamicId. The
        // method returns true whatever the delete did.
        boolean b = deleteDynamicsOp(db, dynamicId,dynamicId);
        Log.i(TAG, "deleteDynamic b: " + b);
        return true;
    }

    /**
     * 按动态id范围 删除动态
     * @param beginId  包含
     * @param endId  不包含
     */
    private boolean deleteDynamicsOp(SQLiteDatabase db, long beginId,long endId) {
        if (db == null) return false;
        if (!db.isOpen()) return false;

        String selection;
        String[] selectionArgs;
        if(endId==beginId) {
            selection = "dynamicId =?";
            selectionArgs = new String[]{beginId + ""};
        }
        else if(endId>beginId){
            selectionArgs = new String[]{beginId + "",endId+""};
            selection = "dynamicId >=? and dynamicId<?";
        }else{
            // beginId above endId deletes every id from beginId upward; for example, beginId 50
            // with endId 0 clears ids 50 and higher.
            selection = "dynamicId >=?";
            selectionArgs = new String[]{beginId + ""};
        }

        int delete = db.delete("dynamic", selection, selectionArgs);
        Log.i(TAG, "deleteDynamicsOp delete: " + delete);
        StoreHelper.printTableAll(db,"dynamic");
        return true;
    }

    //各个字段设置
    //  dynamicId  actNo  dynamicTime  dynamicType valide contentId
    private ContentValues createContentValue(Dynamic dynamic) {
        ContentValues values = new ContentValues();
        values.put("dynamicId", dynamic.getDynamicId());
        values.put("actNo", dynamic.getActNo());
        values.put("dynamicTime", dynamic.getDynamicTime().getTime());

        values.put("dynamicType", dynamic.getDynamicType());
        values.put("valide", dynamic.getValide());
        values.put("contentId", dynamic.getContentId());

        return values;
    }

    //extract db results to List
    private List<Dynamic> getCursorList(Cursor cursor) {
        final List<Dynamic> rst = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Dynamic tmp = getCursorContent(cursor);
                rst.add(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    private Dynamic getCursorContent(Cursor cursor) {
        if (cursor.getCount() == 0) return null;

        long dynamicId = cursor.getLong(cursor.getColumnIndex("dynamicId"));
        String actNo = cursor.getString(cursor.getColumnIndex("actNo"));

        long dynamicTimeInt = cursor.getLong(cursor.getColumnIndex("dynamicTime"));
        Date dynamicTime = new Date(dynamicTimeInt);
        String dynamicType = cursor.getString(cursor.getColumnIndex("dynamicType"));

        int valide = cursor.getInt(cursor.getColumnIndex("valide"));
        // The contentId column is read into groupId and passed as the last Dynamic constructor
        // argument, pairing with getContentId in createContentValue.
        long groupId = cursor.getLong(cursor.getColumnIndex("contentId"));
        Dynamic ret = new Dynamic(dynamicId, actNo, dynamicTime, dynamicType, valide, groupId);
        return ret;
    }
}
