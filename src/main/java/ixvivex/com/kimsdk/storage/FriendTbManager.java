/*
 * Stores and reads friend records in the "friends" table of the database that a UserDbHelper
 * supplies, and maps each row to and from a User. Methods without the Op suffix get a readable or
 * writable database from the helper, run one query or write, log and dump the table, then call
 * closeDb, so each call stands alone. Methods ending in Op work on a SQLiteDatabase that the
 * caller passes in and never close it, so a caller can run several of them inside its own
 * transaction. Some write paths try an insert first and fall back to an update keyed on imUserId
 * when the insert returns -1; updateOrAddFriends does the reverse.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.utils.LogUtils;

public class FriendTbManager {
    public static final String TAG = FriendTbManager.class.getSimpleName();
    /**
     * Used by every non-Op method; when it is null, helperIsValide makes those methods return
     * false, null or 0 before touching any database.
     */
    private UserDbHelper openHelper;

    public FriendTbManager(UserDbHelper openHelper) {
        this.openHelper = openHelper;
    }

    /**
     * Checks only for a null helper; whether a database could be opened is checked separately by
     * each caller.
     */
    private boolean helperIsValide() {
        if (openHelper == null) {
            LogUtils.logi(TAG, "helperIsValide openHelper == null ");
            return false;
        }
        return true;
    }

    /**
     * Inserts every user in one transaction and returns true only if the loop finishes without an
     * exception. The finally block also runs after return true, so the transaction is ended if the
     * database is still open and the helper is closed. On an exception setTransactionSuccessful is
     * skipped, so endTransaction rolls back every row of the batch. A single insert that returns
     * -1 is only logged and does not fail the batch.
     */
    public boolean addFriends(List<User> friendList) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;
        db.beginTransaction();
        try {
            for (User user : friendList) {
                long insert = db.insert("friends", null, createContentValue(user));
                LogUtils.logi(TAG, "addFriends insert: " + insert);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (db.isOpen()) db.endTransaction();
            LogUtils.logi(TAG, "addFriends friendList.size(): " + friendList.size());
            StoreHelper.printTableAll(db, "friends");
            openHelper.closeDb();
        }
        return false;
    }

    /**
     * Upserts a batch in one transaction: it tries an update first and inserts only when the
     * update changed no rows. For example, with two users where only the first already has a row,
     * the first gives one update of 1 row and the second gives an insert. The update uses
     * createUpdateContentValue, so existing rows keep imUserId and imUserNo while every other
     * stored field is replaced.
     */
    public boolean updateOrAddFriends(List<User> friendList) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;
        db.beginTransaction();
        try {
            for (User user : friendList) {
                ContentValues values =  createUpdateContentValue(user);
                int update = db.update("friends", values, "imUserId=?", new String[]{"" + user.getImUserId()});
                if (update == 0) {
                    long insert = db.insert("friends", null, createContentValue(user));
                    LogUtils.logi(TAG, "addOrUpdateFriends insert: " + insert);
                } else {
                    LogUtils.logi(TAG, "addOrUpdateFriends update: " + update);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (db.isOpen()) db.endTransaction();
            LogUtils.logi(TAG, "addOrUpdateFriends friendList.size(): " + friendList.size());
            StoreHelper.printTableAll(db, "friends");
            openHelper.closeDb();
        }
        return false;

    }

    /**
     * Single insert on a helper-owned connection with no transaction; returns true unless insert
     * reports -1, which SQLiteDatabase returns when the row could not be inserted.
     */
    public boolean addFriend(User user) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        long insert = db.insert("friends", null, createContentValue(user));
        LogUtils.logi(TAG, "addFriend insert: " + insert);
        StoreHelper.printTableAll(db, "friends");
        openHelper.closeDb();
        return insert==-1?false:true;
    }

    /**
     * Same insert as addFriend, but on the caller's database, which is left open so the caller
     * decides when to close it or end its transaction.
     */
    public boolean addFriendOp(SQLiteDatabase db, User user) {
        if (db == null) return false;
        if (!db.isOpen()) return false;
        long insert = db.insert("friends", null, createContentValue(user));
        LogUtils.logi(TAG, "addFriendOp insert: " + insert);
        return insert==-1?false:true;
    }

    /**
     * Builds the row from separate fields instead of a User; blacklist and dontSeeHim arrive as
     * the stored integers, not booleans, and bg is always written as an empty string.
     */
    public boolean addFriendOp(SQLiteDatabase db, long imUserId, String imUserNo, String nickname, String avatarUrl
    , String md5Info, String signature, String markName, long friendGroupNo, int blacklist, int dontSeeHim, int receiveMode) {
        if (db == null) return false;
        if (!db.isOpen()) return false;
        long insert = db.insert("friends", null, createContentValue(imUserId, imUserNo, nickname, avatarUrl, md5Info, signature, markName, friendGroupNo, blacklist, dontSeeHim, receiveMode));
        LogUtils.logi(TAG, "addFriendOp22 insert: " + insert);
        return insert==-1?false:true;
    }

    /**
     * Overwrites every column of the row with this imUserId, including bg, which becomes an empty
     * string, and returns true only when at least one row matched.
     */
    public boolean updateFriendOp(SQLiteDatabase db, long imUserId, String imUserNo, String nickname, String avatarUrl
            , String md5Info, String signature, String markName, long friendGroupNo, int blacklist, int dontSeeHim, int receiveMode) {
        if (db == null) return false;
        if (!db.isOpen()) return false;
        long update = db.update("friends", createContentValue(imUserId, imUserNo, nickname, avatarUrl, md5Info, signature, markName, friendGroupNo, blacklist, dontSeeHim, receiveMode), "imUserId=?", new String[]{"" + imUserId});
        LogUtils.logi(TAG, "updateFriendOp update: " + update);
        return update>0?true:false;
    }

    /**
     * Insert-then-update on the caller's database: when the insert reports -1, the same values are
     * written over the row with this imUserId. The result is true if either step took effect, and
     * false only if the insert failed and no row had that id.
     */
    public boolean addOrUpdateFriendOp(SQLiteDatabase db, long imUserId, String imUserNo, String nickname, String avatarUrl
            , String md5Info, String signature, String markName, long friendGroupNo, int blacklist, int dontSeeHim, int receiveMode) {
        if (db == null) return false;
        if (!db.isOpen()) return false;
        boolean b = addFriendOp(db, imUserId, imUserNo, nickname, avatarUrl, md5Info, signature, markName, friendGroupNo, blacklist, dontSeeHim, receiveMode);
        if (!b) return updateFriendOp(db, imUserId, imUserNo, nickname, avatarUrl, md5Info, signature, markName, friendGroupNo, blacklist, dontSeeHim, receiveMode);
        return b;
    }


    /**
     * Works like addOrUpdateFriendOp but takes a User and uses a helper-owned connection. The
     * fallback update reuses the full insert values, so all columns, imUserId included, are
     * rewritten. result starts true, so a successful insert returns true without an update.
     */
    public boolean addOrUpdateFriend(User user) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;
        boolean result = true;

        ContentValues values =  createContentValue(user);
        long insert = db.insert("friends", null, values);
        LogUtils.logi(TAG, "addOrUpdateFriend insert: " + insert);
        if (insert == -1) {
            int update = db.update("friends", values, "imUserId=?", new String[]{"" + user.getImUserId()});
            LogUtils.logi(TAG, "addOrUpdateFriend update: " + update);
            result = update>0?true:false;
        }
        StoreHelper.printTableAll(db, "friends");
        openHelper.closeDb();
        return result;
    }

    /**
     * Insert-then-update where the fallback refreshes only imUserNo, nickname, avatarUrl, md5Info
     * and signature. A row that already exists therefore keeps its markName, friendGroupNo,
     * blacklist, dontSeeHim, receiveMode and bg, while a user not yet stored is inserted with all
     * of its fields.
     */
    public boolean addOrUpdateFriendBaseInfo(User user) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;
        boolean result = true;

        long insert = db.insert("friends", null, createContentValue(user));
        LogUtils.logi(TAG, "addOrUpdateFriend insert: " + insert);
        if (insert == -1) {
            ContentValues values =  createBaseInfoContentValue(user);
            int update = db.update("friends", values, "imUserId=?", new String[]{"" + user.getImUserId()});
            LogUtils.logi(TAG, "addOrUpdateFriendBaseInfo update: " + update);
            result = update>0?true:false;
        }
        StoreHelper.printTableAll(db, "friends");
        openHelper.closeDb();
        return result;
    }


    /**
     * Returns every row. null means the helper or database was unavailable; an empty table gives
     * an empty list.
     */
    public List<User> getAllFriends() {
        if (!helperIsValide()) return null;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        List<User> list = null;
        Cursor cursor = db.query("friends", null, null, null, null, null, null);
        list = getCursorList(cursor);
        LogUtils.logi(TAG, "getAllFriends ");
        StoreHelper.printCursor(cursor);
        cursor.close();
        openHelper.closeDb();
        return list;
    }

    /**
     * Counts all rows with DatabaseUtils.queryNumEntries and no selection; 0 comes back both for
     * an empty table and when the database could not be opened.
     */
    public long getAllFriendsNum() {
        if (!helperIsValide()) return 0;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return 0;
        if (!db.isOpen()) return 0;

        long numEntries = DatabaseUtils.queryNumEntries(db, "friends", null);
        LogUtils.logi(TAG, "getAllFriendsNum numEntries: " + numEntries);
        openHelper.closeDb();
        return numEntries;
    }

    /**
     * Matches the text as a substring of imUserNo, nickname or markName; for example "ab" becomes
     * "%ab%" and matches the nickname "Tabby". A % or _ inside the text keeps its LIKE meaning.
     * Grouping by imUserNo gives one row for each imUserNo even if several rows share it.
     */
    public List<User> searchFriends(String string) {
        if (!helperIsValide()) return null;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        Cursor cursor = db.query("friends", null, "imUserNo Like? or nickname Like? or markName Like?",
                new String[]{"%" + string + "%", "%" + string + "%", "%" + string + "%"},
                "imUserNo", null, null);
        List<User> list = getCursorList(cursor);
        LogUtils.logi(TAG, "searchFriends ");
        StoreHelper.printCursor(cursor);
        cursor.close();
        openHelper.closeDb();
        return list;
    }

    /**
     * Returns only friends whose blacklist flag is off.
     */
    public List<User> getFriends() {
        return getUsers(false);
    }

    /**
     * Returns friends whose blacklist flag is off, leaving out the row whose imUserId equals
     * acceptId.
     */
    public List<User> getFriendsAccept(long acceptId) {
        return getUsers(false, acceptId);
    }

    /**
     * Returns only the rows flagged as blacklisted.
     */
    public List<User> getBlackList() {
        return getUsers(true);
    }

    /**
     * Filters on the stored blacklist integer and uses the same boolean2dbInt conversion as the
     * write paths, so reads and writes agree on the encoding.
     */
    private List<User> getUsers(boolean isBlack) {
        if (!helperIsValide()) return null;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        Cursor cursor = db.query("friends", null, "blacklist=?",
                new String[]{"" + StoreHelper.boolean2dbInt(isBlack)},
                null, null, null);
        List<User> list = getCursorList(cursor);
        LogUtils.logi(TAG, "getUsers isBlack:" + isBlack);
        StoreHelper.printCursor(cursor);
        cursor.close();
        openHelper.closeDb();
        return list;
    }

    /**
     * Adds imUserId<>acceptId to the blacklist filter; if no row has acceptId, the result equals
     * getUsers(isBlack).
     */
    private List<User> getUsers(boolean isBlack, long acceptId) {
        if (!helperIsValide()) return null;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        Cursor cursor = db.query("friends", null, "blacklist=? and imUserId<>?",
                new String[]{"" + StoreHelper.boolean2dbInt(isBlack),"" + acceptId},
                null, null, null);
        List<User> list = getCursorList(cursor);
        LogUtils.logi(TAG, "getUsers isBlack:" + isBlack + "  acceptId:" + acceptId);
        StoreHelper.printCursor(cursor);
        cursor.close();
        openHelper.closeDb();
        return list;
    }


    /**
     * Asks for at most one row and returns it, or null when there is none or the database is
     * unavailable.
     */
    public User getFriend(long imUserId) {
        if (!helperIsValide()) return null;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        Cursor cursor = db.query("friends", null, "imUserId=?",
                new String[]{"" + imUserId}, null, null, null,"1");

        List<User> list = getCursorList(cursor);
        LogUtils.logi(TAG, "getFriend ");
        StoreHelper.printCursor(cursor);
        cursor.close();
        openHelper.closeDb();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Looks up by imUserNo with a limit of one, so if several rows share it, the first row SQLite
     * returns is used. A null imUserNo becomes the text "null" through the string concatenation.
     */
    public User getFriend(String imUserNo) {
        if (!helperIsValide()) return null;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        Cursor cursor = db.query("friends", null, "imUserNo=?",
                new String[]{"" + imUserNo}, null, null, null,"1");

        List<User> list = getCursorList(cursor);
        LogUtils.logi(TAG, "getFriend imUserNo:" + imUserNo);
        StoreHelper.printCursor(cursor);
        cursor.close();
        openHelper.closeDb();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }


    /**
     * Same lookup as getFriend(long) on the caller's database; it neither dumps the cursor nor
     * closes the connection.
     */
    public User getFriendOp(SQLiteDatabase db, long imUserId) {
        if (db == null) return null;
        if (!db.isOpen()) return null;

        Cursor cursor = db.query("friends", null, "imUserId=?",
                new String[]{"" + imUserId}, null, null, null,"1");

        List<User> list = getCursorList(cursor);
        LogUtils.logi(TAG, "getFriendOp ");
        cursor.close();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns true whenever the database was open, even if no row had this imUserId; the deleted
     * count is only logged.
     */
    public boolean deleteFriend(long imUserId) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        int delete = db.delete("friends", "imUserId=?", new String[]{"" + imUserId});
        StoreHelper.printTableAll(db, "friends");
        LogUtils.logi(TAG, "deleteFriend delete: " + delete);
        openHelper.closeDb();
        return true;
    }

    /**
     * Caller-owned version of deleteFriend; once the database is open it returns true whatever the
     * deleted count.
     */
    public boolean deleteFriendOp(SQLiteDatabase db,long imUserId) {
        if (db == null) return false;
        if (!db.isOpen()) return false;

        int delete = db.delete("friends", "imUserId=?", new String[]{"" + imUserId});
        LogUtils.logi(TAG, "deleteFriend delete: " + delete);
        return true;

    }

    /**
     * Replaces every field except imUserId and imUserNo on the matching row, and returns true even
     * when no row matched, unlike updateFriendOp.
     */
    public boolean updateFriend(User user) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;
        ContentValues values =  createUpdateContentValue(user);
        int update = db.update("friends",values,"imUserId=?",new String[]{""+user.getImUserId()});
        LogUtils.logi(TAG, "updateFriend update: " + update);
        StoreHelper.printTableAll(db, "friends");
        openHelper.closeDb();
        return true;
    }

    /**
     * Moves every friend from one group to another; for example, old 3 and new 0 sets
     * friendGroupNo to 0 on all rows that had 3, and rows in other groups are untouched.
     */
    public boolean updateFriend(long oldFriendGroupNo, long newFriendGroupNo) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;
        ContentValues values = new ContentValues();
        values.put("friendGroupNo",newFriendGroupNo);
        int update = db.update("friends",values,"friendGroupNo=?",new String[]{""+oldFriendGroupNo});
        LogUtils.logi(TAG, "updateFriend33333 update: " + update);
        StoreHelper.printTableAll(db, "friends");
        openHelper.closeDb();
        return true;
    }

    /**
     * Applies any column set to one friend, such as the values from createUpdateBlacklistCV or
     * createUpdateBgCV, so only those columns change.
     */
    public boolean updateFriend(long imUserId, ContentValues values) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;
        int update = db.update("friends",values,"imUserId=?",new String[]{""+imUserId});
        LogUtils.logi(TAG, "updateFriend222 update: " + update);
        StoreHelper.printTableAll(db, "friends");
        openHelper.closeDb();
        return true;
    }

    /**
     * Deletes all rows through the caller's database. It also returns false when this manager has
     * no helper, although the delete itself goes only through db.
     */
    public boolean clearOp(SQLiteDatabase db) {
        if (!helperIsValide()) return false;
        if (db == null) return false;
        if (!db.isOpen()) return false;
        int delete = db.delete("friends", null, null);
        LogUtils.logi(TAG, "clearOp delete: " +delete);
        return true;
    }

    /**
     * Full row, including imUserId and imUserNo, used for inserts and for the fallback update in
     * addOrUpdateFriend; the boolean flags are stored through boolean2dbInt.
     */
    private ContentValues createContentValue(User user) {
        ContentValues values = new ContentValues();
        values.put("imUserId", user.getImUserId());
        values.put("imUserNo", user.getImUserNo());
        values.put("nickname", user.getNickname());
        values.put("avatarUrl", user.getAvatarUrl());
        values.put("md5Info", user.getMd5Info());
        values.put("signature", user.getSignature());
        values.put("markName", user.getMarkName());
        values.put("friendGroupNo", user.getFriendGroupNo());
        values.put("blacklist", StoreHelper.boolean2dbInt(user.isBlacklist()));
        values.put("dontSeeHim", StoreHelper.boolean2dbInt(user.isDontSeeHim()));
        values.put("receiveMode", user.getReceiveMode());
        values.put("bg", user.getBg());
        return values;

    }

    /**
     * Leaves out imUserId, markName, friendGroupNo, blacklist, dontSeeHim, receiveMode and bg, so
     * an update built from it leaves those columns as stored.
     */
    private ContentValues createBaseInfoContentValue(User user) {
        ContentValues values = new ContentValues();
        values.put("imUserNo", user.getImUserNo());
        values.put("nickname", user.getNickname());
        values.put("avatarUrl", user.getAvatarUrl());
        values.put("md5Info", user.getMd5Info());
        values.put("signature", user.getSignature());
        return values;
    }

    private ContentValues createContentValue(long imUserId, String imUserNo, String nickname, String avatarUrl
            , String md5Info, String signature, String markName, long friendGroupNo, int blacklist, int dontSeeHim, int receiveMode) {
        ContentValues values = new ContentValues();
        values.put("imUserId", imUserId);
        values.put("imUserNo", imUserNo);
        values.put("nickname", nickname);
        values.put("avatarUrl", avatarUrl);
        values.put("md5Info", md5Info);
        values.put("signature", signature);
        values.put("markName", markName);
        values.put("friendGroupNo", friendGroupNo);
        values.put("blacklist", blacklist);
        values.put("dontSeeHim", dontSeeHim);
        values.put("receiveMode", receiveMode);
        values.put("bg", "");
        return values;
    }

    /**
     * Leaves out imUserId and imUserNo, so updates keyed on imUserId that use it keep a friend's
     * identifiers unchanged.
     */
    private ContentValues createUpdateContentValue(User user) {
        ContentValues values = new ContentValues();
        values.put("nickname", user.getNickname());
        values.put("avatarUrl", user.getAvatarUrl());
        values.put("md5Info", user.getMd5Info());
        values.put("signature", user.getSignature());
        values.put("markName", user.getMarkName());
        values.put("friendGroupNo", user.getFriendGroupNo());
        values.put("blacklist", StoreHelper.boolean2dbInt(user.isBlacklist()));
        values.put("dontSeeHim", StoreHelper.boolean2dbInt(user.isDontSeeHim()));
        values.put("receiveMode", user.getReceiveMode());
        values.put("bg", user.getBg());
        return values;
    }

    /**
     * Single-column set that updateFriend(long, ContentValues) can apply to change only the
     * blacklist flag.
     */
    public ContentValues createUpdateBlacklistCV(boolean isBlacklist) {
        ContentValues values = new ContentValues();
        values.put("blacklist", StoreHelper.boolean2dbInt(isBlacklist));
        return values;
    }

    /**
     * Single-column set that updateFriend(long, ContentValues) can apply to change only bg.
     */
    public ContentValues createUpdateBgCV(String bg) {
        ContentValues values = new ContentValues();
        values.put("bg", bg);
        return values;
    }


    /**
     * Reads from the cursor's current position to its end, so a fresh cursor yields every row.
     * Because the return sits in finally, an exception while reading is swallowed and the rows
     * read so far are returned, and the list is never null.
     */
    private List<User> getCursorList(Cursor cursor) {
        List<User> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                User users = getCursorContent(cursor);
                list.add(users);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            return list;
        }
    }

    /**
     * Maps the current row by looking up each column index by name, so the column order in the
     * table does not matter. It returns null for a cursor with no rows, and blacklist and
     * dontSeeHim are turned back into booleans with dbInt2Boolean.
     */
    private User getCursorContent(Cursor cursor) {
        if (cursor.getCount() == 0) {
            return null;
        }

        long imUserId = cursor.getLong(cursor.getColumnIndex("imUserId"));
        String imUserNo = cursor.getString(cursor.getColumnIndex("imUserNo"));
        String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        String avatarUrl = cursor.getString(cursor.getColumnIndex("avatarUrl"));
        String md5Info = cursor.getString(cursor.getColumnIndex("md5Info"));
        String signature = cursor.getString(cursor.getColumnIndex("signature"));
        String markName = cursor.getString(cursor.getColumnIndex("markName"));
        long friendGroupNo = cursor.getLong(cursor.getColumnIndex("friendGroupNo"));
        int blacklist = cursor.getInt(cursor.getColumnIndex("blacklist"));
        int dontSeeHim = cursor.getInt(cursor.getColumnIndex("dontSeeHim"));
        int receiveMode = cursor.getInt(cursor.getColumnIndex("receiveMode"));
        String bg = cursor.getString(cursor.getColumnIndex("bg"));

        User user = new User(imUserId, imUserNo, nickname, avatarUrl,  md5Info,  signature,  markName,
                 friendGroupNo,  StoreHelper.dbInt2Boolean(blacklist),  StoreHelper.dbInt2Boolean(dontSeeHim),
                 receiveMode, bg);


        return user;
    }
}
