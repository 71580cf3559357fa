/*
 * Keeps a local cache of other users' profiles in the "stranger" table, matched by imUserId.
 * Methods without the Op suffix get their own database from UserDbHelper and call closeDb when
 * done. The Op methods take a database from the caller and leave it open, so they can run inside
 * the caller's sequence of calls. Writes flatten a User through createContentValue or a narrower
 * builder, and reads turn cursor rows back into User objects. The add-or-update methods try an
 * insert first and, when it returns -1, fall back to an update keyed by imUserId.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.utils.LogUtils;

public class StrangerTbManager {
    public static final String TAG = "StrangerTbManager";

    /**
     * Checked by helperIsValide before each method that opens its own database; when it is null
     * those methods return false or null.
     */
    private UserDbHelper openHelper;

    public StrangerTbManager(UserDbHelper openHelper) {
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
     * Inserts every row in one transaction. An insert that fails returns -1 without throwing and
     * is skipped, so the method still returns true. Only a thrown exception returns false, and the
     * finally block then ends the transaction without marking it successful, which rolls back all
     * the inserts.
     */
    public boolean addStranger(List<User> strangerList) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        db.beginTransaction();
        try {
            for (User stranger : strangerList) {
                db.insert("stranger", null, createContentValue(stranger));
            }
            // Must come after the last insert, because endTransaction commits only if this flag
            // was set.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            LogUtils.logi(TAG, "addStranger strangerList.size(): " + strangerList.size());
            StoreHelper.printTableAll(db, "stranger");
            openHelper.closeDb();
        }
        return true;
    }

    /**
     * A plain insert with no update fallback; it returns false when insert returns -1.
     */
    public boolean addStranger(User user) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        ContentValues values = createContentValue(user);
        long insert = db.insert("stranger", null, values);
        LogUtils.logi(TAG, "addStranger insert: " + insert);
        StoreHelper.printTableAll(db, "stranger");
        openHelper.closeDb();
        return insert != -1;
    }

    /**
     * Opens and closes its own database around addOrUpdateStrangerOp; use the Op form when a
     * database is already open.
     */
    public boolean addOrUpdateStranger(User user) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;
        boolean b = addOrUpdateStrangerOp(db, user);
        LogUtils.logi(TAG, "addOrUpdateStranger b: " + b);
        openHelper.closeDb();
        return b;
    }

    public boolean addOrUpdateStrangerBaseInfo(User user) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;
        boolean b = addOrUpdateStrangerBaseInfoOp(db, user);
        LogUtils.logi(TAG, "addOrUpdateStrangerBaseInfo b: " + b);
        openHelper.closeDb();
        return b;
    }

    public boolean addStrangerOp(SQLiteDatabase db, User stranger) {
        if (db == null) return false;
        if (!db.isOpen()) return false;

        long insert = db.insert("stranger", null, createContentValue(stranger));
        LogUtils.logi(TAG, "addStrangerOp insert: " + insert);
        return insert != -1;
    }

    /**
     * Upserts in two steps: insert all columns, and if the insert returns -1, update the row whose
     * imUserId matches with the same values. Returns false when neither step changed a row, for
     * example when the insert failed and no row has that imUserId.
     */
    public boolean addOrUpdateStrangerOp(SQLiteDatabase db, User user) {
        if (db == null) return false;
        if (!db.isOpen()) return false;

        ContentValues dbTable = createContentValue(user);
        long insert = db.insert("stranger", null, dbTable);
        LogUtils.logi(TAG, "addOrUpdateStrangerOp insert: " + insert);
        if (insert == -1) {
            int update = db.update("stranger", dbTable, "imUserId=?", new String[]{"" + user.getImUserId()});
            LogUtils.logi(TAG, "addOrUpdateStrangerOp update: " + update);
            return update > 0;
        }
        return true;
    }

    /**
     * Works like addOrUpdateStrangerOp, but the update path writes only nickname, avatarUrl and
     * md5Info, so an existing row keeps its receiveMode and bg. A new row still gets every column.
     */
    public boolean addOrUpdateStrangerBaseInfoOp(SQLiteDatabase db, User user) {
        if (db == null) return false;
        if (!db.isOpen()) return false;

        ContentValues dbTable = createContentValue(user);
        long insert = db.insert("stranger", null, dbTable);
        LogUtils.logi(TAG, "addOrUpdateStrangerOp insert: " + insert);
        if (insert == -1) {
            int update = db.update("stranger", createUpdateBaseContentValue(user), "imUserId=?", new String[]{"" + user.getImUserId()});
            LogUtils.logi(TAG, "addOrUpdateStrangerOp update: " + update);
            return update > 0;
        }
        return true;
    }

    public User searchStranger(String userImNo) {
        if (!helperIsValide()) return null;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        // Matches on imUserNo, not imUserId, and returns at most one row. With no ORDER BY, which
        // row comes back is not fixed when several rows share the number.
        Cursor query = db.query("stranger", null, "imUserNo=?", new String[]{"" + userImNo}, null, null, null, "1");
        List<User> cursorList = getCursorList(query);
        LogUtils.logi(TAG, "getStranger userImNo");
        StoreHelper.printCursor(query);
        query.close();
        openHelper.closeDb();
        if (cursorList != null && !cursorList.isEmpty()) {
            return cursorList.get(0);
        }
        return null;
    }

    public User searchStranger(long destId) {
        if (!helperIsValide()) return null;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        Cursor query = db.query("stranger", null, "imUserId=?", new String[]{"" + destId}, null, null, null, "1");
        List<User> cursorList = getCursorList(query);
        LogUtils.logi(TAG, "getStranger ");
        StoreHelper.printCursor(query);
        query.close();
        openHelper.closeDb();
        if (cursorList != null && !cursorList.isEmpty()) {
            return cursorList.get(0);
        }
        return null;
    }

    /**
     * Does the same lookup as searchStranger(long) on a database the caller owns; the cursor is
     * closed here but the database stays open.
     */
    public User searchStrangerOp(SQLiteDatabase db, long userImId) {
        if (db == null) return null;
        if (!db.isOpen()) return null;

        Cursor cursor = db.query("stranger", null, "imUserId=?", new String[]{"" + userImId}, null, null, null, "1");
        List<User> cursorList = getCursorList(cursor);
        LogUtils.logi(TAG, "searchStrangerOp ");
        cursor.close();
        if (cursorList != null && !cursorList.isEmpty()) {
            return cursorList.get(0);
        }
        return null;
    }

    /**
     * Returns true whenever the database was open, whether or not a row was deleted; the delete
     * count is only logged.
     */
    public boolean deleteStranger(long strangerId) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        int delete = db.delete("stranger", "imUserId=?", new String[]{"" + strangerId});
        StoreHelper.printTableAll(db, "stranger");
        LogUtils.logi(TAG, "deleteStranger delete: " + delete);
        openHelper.closeDb();
        return true;
    }

    /**
     * Rewrites the profile columns of the row with the user's imUserId and leaves imUserId and
     * imUserNo unchanged. Returns true no matter how many rows matched.
     */
    public boolean updateStranger(User user) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        int update = db.update("stranger", createUpdateContentValue(user), "imUserId=?", new String[]{"" + user.getImUserId()});
        LogUtils.logi(TAG, "updateStranger update: " + update);
        StoreHelper.printTableAll(db, "stranger");
        openHelper.closeDb();
        return true;
    }

    /**
     * Writes any given column values, such as those from createUpdateBgCV, to the row with
     * userImId.
     */
    public boolean updateStranger(long userImId, ContentValues values) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        int update = db.update("stranger", values, "imUserId=?", new String[]{"" + userImId});
        LogUtils.logi(TAG, "updateStranger -- update: " + update);
        StoreHelper.printTableAll(db, "stranger");
        openHelper.closeDb();
        return true;
    }

    /**
     * Builds the full column set used for inserts and for the update path of
     * addOrUpdateStrangerOp. The keys must match the stranger table's column names.
     */
    private ContentValues createContentValue(User stranger) {
        ContentValues dbTable = new ContentValues();
        dbTable.put("imUserId", stranger.getImUserId());
        dbTable.put("imUserNo", stranger.getImUserNo());
        dbTable.put("nickname", stranger.getNickname());
        dbTable.put("avatarUrl", stranger.getAvatarUrl());
        dbTable.put("md5Info", stranger.getMd5Info());
        dbTable.put("receiveMode", stranger.getReceiveMode());
        dbTable.put("bg", stranger.getBg());
        return dbTable;
    }

    private ContentValues createUpdateContentValue(User stranger) {
        ContentValues dbTable = new ContentValues();
        dbTable.put("nickname", stranger.getNickname());
        dbTable.put("avatarUrl", stranger.getAvatarUrl());
        dbTable.put("md5Info", stranger.getMd5Info());
        dbTable.put("receiveMode", stranger.getReceiveMode());
        dbTable.put("bg", stranger.getBg());
        return dbTable;
    }

    private ContentValues createUpdateBaseContentValue(User stranger) {
        ContentValues dbTable = new ContentValues();
        dbTable.put("nickname", stranger.getNickname());
        dbTable.put("avatarUrl", stranger.getAvatarUrl());
        dbTable.put("md5Info", stranger.getMd5Info());
        return dbTable;
    }

    public ContentValues createUpdateBgCV(String bgUrl) {
        ContentValues dbTable = new ContentValues();
        dbTable.put("bg", bgUrl);
        return dbTable;
    }

    /**
     * Reads rows until the cursor is exhausted; an exception ends the loop, and the rows read so
     * far are returned.
     */
    private List<User> getCursorList(Cursor query) {
        List<User> results = new ArrayList<>();
        try {
            while (query.moveToNext()) {
                User cursorContent = getCursorContent(query);
                results.add(cursorContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. The values are
     * passed to User in the constructor's order, with receiveMode before bg.
     */
    private User getCursorContent(Cursor query) {
        if (query.getCount() == 0) return null;
        long imUserId = query.getLong(query.getColumnIndex("imUserId"));
        String imUserNo = query.getString(query.getColumnIndex("imUserNo"));
        String nickname = query.getString(query.getColumnIndex("nickname"));
        String avatarUrl = query.getString(query.getColumnIndex("avatarUrl"));
        String md5Info = query.getString(query.getColumnIndex("md5Info"));
        String bg = query.getString(query.getColumnIndex("bg"));
        int receiveMode = query.getInt(query.getColumnIndex("receiveMode"));
        return new User(imUserId, imUserNo, nickname, avatarUrl, md5Info, receiveMode, bg);
    }
}
