/*
 * Stores friend groups as rows of the "friendGroup" table in a WCDB database obtained from a
 * UserDbHelper, matched by the friendGroupNo column. Public methods without a database parameter
 * open a writable or readable handle through the helper, run one insert, update, query or delete,
 * log and print the table through StoreHelper, then call closeDb. The methods ending in Op, apart
 * from the single-group addFriendGroupOp, which also prints the table, work only on a database the
 * caller passes in and leave opening, closing and transactions to that caller. Rows are built from
 * FriendGroup objects or loose fields through ContentValues and read back into FriendGroup objects
 * from a cursor, with problems mostly reported as false or null rather than thrown.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.FriendGroup;
import ixvivex.com.kimsdk.utils.LogUtils;

public class FriendGroupTbManager {
    public static final String TAG = "FriendGroupTbManager";
    private static final String TABLE_FRIEND_GROUP = "friendGroup";
    /**
     * Source of the database handles and of closeDb; it can be null, so methods that use it check
     * it through helperIsValide before anything else.
     */
    private UserDbHelper openHelper;

    public FriendGroupTbManager(UserDbHelper openHelper) {
        this.openHelper = openHelper;
    }

    /**
     * When no helper was supplied this logs and returns false, and callers then return false or
     * null without touching any database.
     */
    private boolean helperIsValide() {
        if (openHelper == null) {
            LogUtils.logi(TAG, "helperIsValide openHelper == null ");
            return false;
        }
        return true;
    }

    public boolean addFriendGroups(List<FriendGroup> friendGroups) {
        if (!helperIsValide()) {
            return false;
        }
        SQLiteDatabase database = openHelper.getWritableDb();
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        // All inserts share one transaction, committed only if the loop finishes and
        // setTransactionSuccessful runs; the result of each insert is not checked, so a row
        // refused without an exception does not stop the rest.
        database.beginTransaction();
        try {
            for (FriendGroup friendGroup : friendGroups) {
                database.insert(TABLE_FRIEND_GROUP, null, createContentValue(friendGroup));
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs after this return, ending the transaction without
            // success so the batch is rolled back, and closing the database.
            return false;
        } finally {
            if (database.isOpen()) {
                database.endTransaction();
            }
            // Logging, printing and closeDb sit in finally, so they happen on success and on
            // failure alike.
            LogUtils.logi(TAG, "addFriendGroups friendGroups.size(): " + friendGroups.size());
            StoreHelper.printTableAll(database, TABLE_FRIEND_GROUP);
            openHelper.closeDb();
        }
        return true;
    }

    public boolean updateOrAddFriendGroups(List<FriendGroup> friendGroups) {
        if (!helperIsValide()) {
            return false;
        }
        SQLiteDatabase database = openHelper.getWritableDb();
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        database.beginTransaction();
        try {
            for (FriendGroup friendGroup : friendGroups) {
                // Each group is first updated by friendGroupNo, changing only name and index; a
                // zero row count means no such group yet, so the full row is inserted. For
                // example, with groups 3 and 7 where only 3 is stored, 3 is updated and 7
                // inserted.
                int update = database.update(TABLE_FRIEND_GROUP, createUpdateContentValue(friendGroup), "friendGroupNo=?", new String[]{"" + friendGroup.getFriendGroupNo()});
                if (update == 0) {
                    long insert = database.insert(TABLE_FRIEND_GROUP, null, createContentValue(friendGroup));
                    LogUtils.logi(TAG, "updateOrAddFriendGroups insert: " + insert);
                } else {
                    LogUtils.logi(TAG, "updateOrAddFriendGroups update: " + update);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (database.isOpen()) {
                database.endTransaction();
            }
            LogUtils.logi(TAG, "updateOrAddFriendGroups friendGroups.size(): " + friendGroups.size());
            StoreHelper.printTableAll(database, TABLE_FRIEND_GROUP);
            openHelper.closeDb();
        }
        return true;
    }

    public boolean addFriendGroup(FriendGroup friendGroup) {
        if (!helperIsValide()) {
            return false;
        }
        SQLiteDatabase database = openHelper.getWritableDb();
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        // The database is closed after the single insert whatever its outcome.
        boolean flag = addFriendGroupOp(database, friendGroup);
        openHelper.closeDb();
        return flag;
    }

    public boolean addFriendGroupOp(SQLiteDatabase database, FriendGroup friendGroup) {
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        // insert returns -1 for a row it could not write, which is the only case this method
        // reports as false once the database is open.
        long insert = database.insert(TABLE_FRIEND_GROUP, null, createContentValue(friendGroup));
        LogUtils.logi(TAG, "addFriendGroupOp insert: " + insert);
        StoreHelper.printTableAll(database, TABLE_FRIEND_GROUP);
        return insert != -1;
    }

    public boolean addFriendGroupOp(SQLiteDatabase database, long friendGroupNo, String friendGroupName, int friendGroupIndex) {
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        // Same as the FriendGroup overload but built from separate fields and without printing the
        // table.
        long insert = database.insert(TABLE_FRIEND_GROUP, null, createContentValue(friendGroupNo, friendGroupName, friendGroupIndex));
        LogUtils.logi(TAG, "addFriendGroupOp22 insert: " + insert);
        return insert != -1;
    }

    public boolean updateFriendGroupOp(SQLiteDatabase database, long friendGroupNo, String friendGroupName, int friendGroupIndex) {
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        // Writes all three columns, including friendGroupNo set to the value it is matched on; the
        // variable holds the number of rows changed, and only a positive count means success.
        long insert = database.update(TABLE_FRIEND_GROUP, createContentValue(friendGroupNo, friendGroupName, friendGroupIndex), "friendGroupNo=?", new String[]{"" + friendGroupNo});
        LogUtils.logi(TAG, "updateFriendGroupOp insert: " + insert);
        return insert > 0;
    }

    public boolean addOrUpdateFriendGroupOp(SQLiteDatabase database, long friendGroupNo, String friendGroupName, int friendGroupIndex) {
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        // The insert is tried first and the update only when the insert reports -1, the reverse
        // order of updateOrAddFriendGroups; the result is true if either step succeeded.
        boolean addSucc = addFriendGroupOp(database, friendGroupNo, friendGroupName, friendGroupIndex);
        if (!addSucc) {
            return updateFriendGroupOp(database, friendGroupNo, friendGroupName, friendGroupIndex);
        } else {
            return addSucc;
        }
    }


    public List<FriendGroup> getAllGroups() {
        if (!helperIsValide()) {
            return null;
        }
        SQLiteDatabase database = openHelper.getReadableDb();
        if (database == null) {
            return null;
        }
        if (!database.isOpen()) {
            return null;
        }
        // Returns every row sorted by ascending friendGroupNo; an empty table gives an empty list,
        // while null means the helper or database was unavailable.
        Cursor c = database.query(TABLE_FRIEND_GROUP, null, null, null, null, null, "friendGroupNo ASC");
        List<FriendGroup> list = getCursorList(c);
        c.close();
        LogUtils.logi(TAG, "getAllGroups ");
        StoreHelper.printTableAll(database, TABLE_FRIEND_GROUP);
        openHelper.closeDb();
        return list;
    }

    public FriendGroup getFriendGroup(long friendGroupNo) {
        if (!helperIsValide()) {
            return null;
        }
        SQLiteDatabase database = openHelper.getReadableDb();
        if (database == null) {
            return null;
        }
        if (!database.isOpen()) {
            return null;
        }
        // The limit argument "1" restricts the query to at most one matching row.
        Cursor c = database.query(TABLE_FRIEND_GROUP, null, "friendGroupNo=?", new String[]{"" + friendGroupNo}, null, null, null, "1");
        List<FriendGroup> list = getCursorList(c);
        LogUtils.logi(TAG, "getFriendGroup ");
        StoreHelper.printCursor(c);
        c.close();
        openHelper.closeDb();
        // null is returned when no row has this friendGroupNo.
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public boolean deleteGroup(long friendGroupNo) {
        if (!helperIsValide()) {
            return false;
        }
        SQLiteDatabase database = openHelper.getWritableDb();
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        // The deleted row count is only logged; the method returns true even when nothing matched.
        int delete = database.delete(TABLE_FRIEND_GROUP, "friendGroupNo=?", new String[]{"" + friendGroupNo});
        StoreHelper.printTableAll(database, TABLE_FRIEND_GROUP);
        LogUtils.logi(TAG, "deleteGroup delete: " + delete);
        openHelper.closeDb();
        return true;
    }

    public boolean updateGroup(FriendGroup friendGroup) {
        if (!helperIsValide()) {
            return false;
        }
        SQLiteDatabase database = openHelper.getWritableDb();
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        // As with deleteGroup, a zero update count still yields true; friendGroupNo itself is
        // never changed because the values leave it out.
        int update = database.update(TABLE_FRIEND_GROUP, createUpdateContentValue(friendGroup), "friendGroupNo=?", new String[]{"" + friendGroup.getFriendGroupNo()});
        LogUtils.logi(TAG, "updateGroup update: " + update);
        StoreHelper.printTableAll(database, TABLE_FRIEND_GROUP);
        openHelper.closeDb();
        return true;
    }

    //ContentValues内容
    public ContentValues createUpdateNameContentValue(String name) {
        // Holds only the name, so passing it to updateGroup(long, ContentValues) changes the name
        // and leaves the index as it is.
        ContentValues values = new ContentValues();
        values.put("friendGroupName", name);
        return values;
    }

    public boolean updateGroup(long id, ContentValues values) {
        if (!helperIsValide()) {
            return false;
        }
        SQLiteDatabase database = openHelper.getWritableDb();
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        // The caller's values are applied to the row whose friendGroupNo equals id; any columns
        // the values omit are untouched.
        int update = database.update(TABLE_FRIEND_GROUP, values, "friendGroupNo=?", new String[]{"" + id});
        LogUtils.logi(TAG, "updateGroup--- update: " + update);
        StoreHelper.printTableAll(database, TABLE_FRIEND_GROUP);
        openHelper.closeDb();
        return true;
    }

    public boolean clearOp(SQLiteDatabase database) {
        // The helper is checked even though the caller's database is what gets used, so a missing
        // helper makes this return false.
        if (!helperIsValide()) {
            return false;
        }
        if (database == null) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        // A null where clause removes every row of the table; there is no transaction or close
        // here.
        int delete = database.delete(TABLE_FRIEND_GROUP, null, null);
        LogUtils.logi(TAG, "clearOp delete: " + delete);
        return true;
    }

    private ContentValues createContentValue(FriendGroup friendGroup) {
        // Builds the full row, key included, for inserts.
        return createContentValue(friendGroup.getFriendGroupNo(), friendGroup.getFriendGroupName(), friendGroup.getFriendGroupIndex());
    }

    private ContentValues createContentValue(long friendGroupNo, String friendGroupName, int friendGroupIndex) {
        ContentValues values = new ContentValues();
        values.put("friendGroupNo", friendGroupNo);
        values.put("friendGroupName", friendGroupName);
        values.put("friendGroupIndex", friendGroupIndex);
        return values;
    }

    private ContentValues createUpdateContentValue(FriendGroup friendGroup) {
        // Leaves out friendGroupNo so updates keyed on it cannot alter the key.
        ContentValues values = new ContentValues();
        values.put("friendGroupName", friendGroup.getFriendGroupName());
        values.put("friendGroupIndex", friendGroup.getFriendGroupIndex());
        return values;
    }

    /**
     * Reads from the cursor's current position to its end; if reading throws, the error is printed
     * and the groups read so far are returned. The caller keeps ownership of the cursor and closes
     * it.
     */
    private List<FriendGroup> getCursorList(Cursor cursor) {
        List<FriendGroup> contentList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                FriendGroup content = getCursorContent(cursor);
                contentList.add(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentList;
    }

    private FriendGroup getCursorContent(Cursor cursor) {
        FriendGroup friendGroup;
        if (cursor.getCount() == 0) {
            return null;
        } else {
            // Columns are looked up by name, so column order in the table does not matter; the
            // three values go to the FriendGroup constructor as number, name, index.
            long id = cursor.getLong(cursor.getColumnIndex("friendGroupNo"));
            String no = cursor.getString(cursor.getColumnIndex("friendGroupName"));
            int amount = cursor.getInt(cursor.getColumnIndex("friendGroupIndex"));
            friendGroup = new FriendGroup(id, no, amount);
        }
        return friendGroup;
    }
}
