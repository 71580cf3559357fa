/*
 * Reads and writes rows of the chatGroupMember table, where each row maps to a ChatGroupMember
 * built from groupId, memberImId, remarkName, role and joinTime. Most public methods get a
 * readable or writable database from the shared UserDbHelper, run one query or change, and call
 * closeDb before returning. Methods whose names end in Op take a database the caller already holds
 * and leave it open, so several of them can run against one database before the caller closes it.
 * Reads go through getCursorList, which turns cursor rows into members with getCursorContent.
 * Inserts build their values with createContentValue and updates with createUpdateContentValue or
 * caller-supplied ContentValues.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.utils.LogUtils;

/**
 * 群组成员表的读写
 */
public class ChatGroupMemberTbManager {

    /**
     * Log tag passed to every LogUtils call in this class.
     */
    public static final String TAG = "ChatGroupMemberTbManager";

    /**
     * Shared helper that hands out the database and closes it; when it is null, helperIsValide
     * makes the public methods return early.
     */
    private UserDbHelper openHelper;

    public ChatGroupMemberTbManager(UserDbHelper helper) {
        this.openHelper = helper;
    }

    /**
     * Logs and answers false when no helper was supplied, so callers return false, null or 0
     * instead of dereferencing a null helper.
     */
    private boolean helperIsValide() {
        if (openHelper == null) {
            LogUtils.logi(TAG, "helperIsValide openHelper == null ");
            return false;
        }
        return true;
    }

    /**
     * Wraps all inserts in one transaction so they are committed together. database.insert reports
     * a rejected row by returning -1 rather than throwing, and that value is not checked here, so
     * the result is true unless an exception is raised inside the loop.
     */
    public boolean addChatGroupMember(List<ChatGroupMember> groupMemberList) {
        if (!helperIsValide()) return false;
        SQLiteDatabase database = openHelper.getWritableDb();
        if (null == database) return false;

        if (!database.isOpen()) {
            return false;
        }

        database.beginTransaction();
        try {
            for (ChatGroupMember groupMember : groupMemberList) {
                database.insert("chatGroupMember", null, createContentValue(groupMember));
            }
            // Without this mark, endTransaction would roll back every insert made in the loop.
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // endTransaction is skipped if the database is no longer open by the time the finally
            // block runs.
            if (database.isOpen()) {
                database.endTransaction();
            }
            LogUtils.logi(TAG, "addChatGroup groupMemberList.size(): " + groupMemberList.size());
            // Logs the whole table after each batch, on the success and the failure path alike.
            StoreHelper.printTableAll(database, "chatGroupMember");
            // Closing in finally releases the database whether the batch succeeded or threw.
            openHelper.closeDb();
        }
    }

    /**
     * Single-row insert: opens a writable database, delegates to addChatGroupMemberOp and closes
     * the database again.
     */
    public boolean addChatGroupMember(ChatGroupMember groupMember) {
        if (!helperIsValide()) return false;
        SQLiteDatabase database = openHelper.getWritableDb();
        if (null == database) return false;
        if (!database.isOpen()) return false;
        boolean result = addChatGroupMemberOp(database, groupMember);
        openHelper.closeDb();
        return result;
    }

    /**
     * Inserts into a database the caller owns and leaves it open. The result follows the row id
     * from insert: an id such as 5 gives true, while -1 (row rejected) gives false.
     */
    public boolean addChatGroupMemberOp(SQLiteDatabase database, ChatGroupMember groupMember) {
        if (null == database) return false;
        if (!database.isOpen()) return false;
        long id = database.insert("chatGroupMember", null, createContentValue(groupMember));
        LogUtils.logi(TAG, "addChatGroupMemberOp insert: " + id);
        return id != -1 ? true : false;
    }

    /**
     * Opens a writable database around addOrUpdateChatGroupMemberOp and closes it afterwards.
     */
    public boolean addOrUpdateChatGroupMember(ChatGroupMember groupMember) {
        if (!helperIsValide()) return false;
        SQLiteDatabase database = openHelper.getWritableDb();
        if (null == database) return false;
        if (!database.isOpen()) return false;
        boolean result = addOrUpdateChatGroupMemberOp(database, groupMember);
        openHelper.closeDb();
        return result;
    }

    /**
     * Tries an insert first and falls back to an update keyed on groupId and memberImId only when
     * the insert returns -1. Because updateChatGroupMemberOp answers true whenever the database is
     * open, the fallback path reports true even if no row matched the key.
     */
    public boolean addOrUpdateChatGroupMemberOp(SQLiteDatabase database, ChatGroupMember groupMember) {
        boolean result = addChatGroupMemberOp(database, groupMember);
        if (!result) {
            result = updateChatGroupMemberOp(database, groupMember);
        }
        return result;
    }

    /**
     * Looks up one member by group and member id. The member id is bound as decimal text, so 1024
     * becomes "1024", and the limit "1" caps the cursor at one row. Returns null when nothing
     * matches or when the database is unavailable.
     */
    public ChatGroupMember searchChatGroupMember(String groupId, long memberImId) {
        if (!helperIsValide()) return null;
        SQLiteDatabase database = openHelper.getReadableDb();
        if (database == null) return null;
        if (!database.isOpen()) return null;
        Cursor cursor = database.query("chatGroupMember",
                null,
                "groupId=?" + " and " + "memberImId=?",
                new String[]{groupId, "" + memberImId},
                null,
                null,
                null,
                "1");
        List<ChatGroupMember> groupMemberList = getCursorList(cursor);
        LogUtils.logi(TAG, "searchGroupMember groupId:" + groupId + " memberImId:" + memberImId);
        StoreHelper.printCursor(cursor);
        // The cursor is closed before closeDb, so it is never read after the database has been
        // released.
        cursor.close();
        openHelper.closeDb();
        if (groupMemberList == null || groupMemberList.isEmpty()) {
            return null;
        } else {
            return groupMemberList.get(0);
        }
    }

    /**
     * Same lookup as searchChatGroupMember, but it runs on the caller's database and leaves that
     * database open.
     */
    public ChatGroupMember searchChatGroupMemberOp(SQLiteDatabase database, String groupId, long memberImId) {
        if (database == null) return null;
        if (!database.isOpen()) return null;
        Cursor cursor = database.query("chatGroupMember",
                null,
                "groupId=?" + " and " + "memberImId=?",
                new String[]{groupId, "" + memberImId},
                null,
                null,
                null,
                "1");
        List<ChatGroupMember> groupMemberList = getCursorList(cursor);
        LogUtils.logi(TAG, "searchGroupMember ");
        StoreHelper.printCursor(cursor);
        cursor.close();
        if (groupMemberList == null || groupMemberList.isEmpty()) {
            return null;
        } else {
            return groupMemberList.get(0);
        }
    }

    /**
     * Returns every member of the group ordered by joinTime ascending. The result is an empty list
     * when the group has no rows, and null only when the helper or database is unavailable.
     */
    public List<ChatGroupMember> searchChatGroupAllMember(String groupId) {
        if (!helperIsValide()) return null;
        SQLiteDatabase database = openHelper.getReadableDb();
        if (database == null) return null;
        if (!database.isOpen()) return null;
        Cursor cursor = database.query("chatGroupMember",
                null,
                "groupId=?",
                new String[]{groupId},
                null,
                null,
                "joinTime",
                null);
        List<ChatGroupMember> groupMemberList = getCursorList(cursor);
        LogUtils.logi(TAG, "searchGroupAllMember ");
        StoreHelper.printCursor(cursor);
        cursor.close();
        openHelper.closeDb();
        return groupMemberList;
    }

    /**
     * Counts the matching rows without loading them. The answer is 0 both for a group with no rows
     * and for an unavailable database, so a caller cannot tell these two cases apart from the
     * value.
     */
    public long searchChatGroupAllMemberCount(String groupId) {
        if (!helperIsValide()) return 0;
        SQLiteDatabase database = openHelper.getReadableDb();
        if (database == null) return 0;
        if (!database.isOpen()) return 0;
        long count = DatabaseUtils.queryNumEntries(database, "chatGroupMember",
                "groupId=?",
                new String[]{groupId});
        openHelper.closeDb();
        return count;
    }

    //查询群主
    public ChatGroupMember searchChatGroupMaster(String groupId) {
        // Matches the role text exactly against "MASTER" and limits the result to one row. No
        // ordering is given, so if several rows carried that role, this query does not determine
        // which one is returned.
        if (!helperIsValide()) return null;
        SQLiteDatabase database = openHelper.getReadableDb();
        if (database == null) return null;
        if (!database.isOpen()) return null;
        Cursor cursor = database.query("chatGroupMember",
                null,
                "groupId=?" + " and " + "role=?",
                new String[]{groupId, "MASTER"},
                null,
                null,
                null,
                "1");
        List<ChatGroupMember> groupMemberList = getCursorList(cursor);
        LogUtils.logi(TAG, "searchChatGroupMaster ");
        StoreHelper.printCursor(cursor);
        cursor.close();
        openHelper.closeDb();
        if (groupMemberList == null || groupMemberList.isEmpty()) {
            return null;
        } else {
            return groupMemberList.get(0);
        }
    }

    //查询管理员
    public List<ChatGroupMember> searchChatGroupManager(String groupId) {
        // Returns rows whose role is exactly "MANAGER", ordered by joinTime. getCursorList always
        // returns a list, so calling size() in the log line cannot hit null.
        if (!helperIsValide()) return null;
        SQLiteDatabase database = openHelper.getReadableDb();
        if (database == null) return null;
        if (!database.isOpen()) return null;
        Cursor cursor = database.query("chatGroupMember",
                null,
                "groupId=?" + " and " + "role=?",
                new String[]{groupId, "MANAGER"},
                null,
                null,
                "joinTime",
                null);
        List<ChatGroupMember> groupMemberList = getCursorList(cursor);
        LogUtils.logi(TAG, "searchChatGroupManager cursorList:" + groupMemberList.size());
        StoreHelper.printCursor(cursor);
        cursor.close();
        openHelper.closeDb();
        return groupMemberList;
    }

    /*
    查询会员的聊天群
     */
    public List<ChatGroupMember> searchMemberInChatGroup(String memberImId) {
        // Lists every group row that holds this member, ordered by joinTime. Here the member id is
        // taken as a String and bound as given, unlike the Op overload, which takes a long.
        if (!helperIsValide()) return null;
        SQLiteDatabase database = openHelper.getReadableDb();
        if (database == null) return null;
        if (!database.isOpen()) return null;
        Cursor cursor = database.query("chatGroupMember",
                null,
                "memberImId=?",
                new String[]{memberImId},
                null,
                null,
                "joinTime",
                null);
        List<ChatGroupMember> groupMemberList = getCursorList(cursor);
        LogUtils.logi(TAG, "searchChatGroupManager cursorList:" + groupMemberList.size());
        StoreHelper.printCursor(cursor);
        cursor.close();
        openHelper.closeDb();
        return groupMemberList;
    }

    /*
    查询会员的聊天群
     */
    public List<ChatGroupMember> searchMemberInChatGroupOp(SQLiteDatabase database, long memberImId) {
        // Same query on the caller's database: the long id is turned into text for binding, and
        // the database is left open.
        if (database == null) return null;
        if (!database.isOpen()) return null;
        Cursor cursor = database.query("chatGroupMember",
                null,
                "memberImId=?",
                new String[]{"" + memberImId},
                null,
                null,
                "joinTime",
                null);
        List<ChatGroupMember> groupMemberList = getCursorList(cursor);
        LogUtils.logi(TAG, "searchChatGroupManager cursorList:" + groupMemberList.size());
        cursor.close();
        return groupMemberList;
    }

    /**
     * Removes every member row of one group, then closes the database; the result is whatever
     * deleteChatGroupMembersOp returned.
     */
    public boolean deleteChatGroupMembers(String groupId) {
        if (!helperIsValide()) return false;
        SQLiteDatabase database = openHelper.getWritableDb();
        if (null == database) return false;
        if (!database.isOpen()) return false;
        boolean result = deleteChatGroupMembersOp(database, groupId);
        LogUtils.logi(TAG, "deleteGroupMembers delete: " + result);
        openHelper.closeDb();
        return result;
    }

    /**
     * Answers true whenever the helper and database are usable, regardless of how many rows were
     * removed; the delete count is only logged.
     */
    public boolean deleteChatGroupMembersOp(SQLiteDatabase database, String groupId) {
        if (!helperIsValide()) return false;
        if (null == database) return false;
        if (!database.isOpen()) return false;
        int delete = database.delete("chatGroupMember",
                "groupId=?",
                new String[]{groupId});
        LogUtils.logi(TAG, "deleteChatGroupMembersOp delete: " + delete);
        return true;
    }

    /**
     * Deletes the members of several groups with one IN clause. The placeholder list is built for
     * groupIds.length entries, so its count matches the groupIds array passed as arguments.
     */
    public boolean deleteChatGroupMembersOp(SQLiteDatabase database, String[] groupIds) {
        if (!helperIsValide()) return false;
        if (null == database) return false;
        if (!database.isOpen()) return false;
        int delete = database.delete("chatGroupMember",
                "groupId" + " in " + StoreHelper.createSqlPlaceHolder(groupIds.length),
                groupIds);
        LogUtils.logi(TAG, "deleteChatGroupMembersOp delete: " + delete);
        return true;
    }

    /**
     * Deletes one member row, then logs the table. The answer is true even when the delete count
     * is 0.
     */
    public boolean deleteChatGroupMember(String groupId, long memberImId) {
        if (!helperIsValide()) return false;
        SQLiteDatabase database = openHelper.getWritableDb();
        if (null == database) return false;
        if (!database.isOpen()) return false;
        int delete = database.delete("chatGroupMember",
                "groupId=?" + " and " + "memberImId=?",
                new String[]{groupId, "" + memberImId});
        StoreHelper.printTableAll(database, "chatGroupMember");
        LogUtils.logi(TAG, "deleteGroupMember delete: " + delete);
        openHelper.closeDb();
        return true;
    }

    /**
     * Removes several members of one group in a single delete. groupId is bound first and is
     * followed by each member id.
     */
    public boolean deleteChatGroupMember(String groupId, String[] memberImIds) {
        if (!helperIsValide()) return false;
        SQLiteDatabase database = openHelper.getWritableDb();
        if (null == database) return false;
        if (!database.isOpen()) return false;

        // One slot for groupId plus one per member id. For example, memberImIds {"7","9"} give a
        // length of 3, which becomes {groupId,"7","9"} after the copy below.
        String[] whereArgs = new String[1 + memberImIds.length];
        whereArgs[0] = groupId;

        for (String s : memberImIds) {
            LogUtils.logi(TAG, "deleteGroupMember memberImId: " + s);
        }

        // The member ids start at index 1 so that the order of the arguments matches the order of
        // the placeholders in the where clause.
        System.arraycopy(memberImIds, 0, whereArgs, 1, memberImIds.length);
        for (String s : whereArgs) {
            LogUtils.logi(TAG, "deleteGroupMember whereArgs: " + s);
        }

        // The IN list gets memberImIds.length placeholders, which pair with the whereArgs entries
        // after the leading groupId.
        int delete = database.delete("chatGroupMember",
                "groupId=?"
                        + " and " +
                        "memberImId" + " in " + StoreHelper.createSqlPlaceHolder(memberImIds.length),
                whereArgs);
        StoreHelper.printTableAll(database, "chatGroupMember");
        LogUtils.logi(TAG, "deleteGroupMember delete: " + delete);
        openHelper.closeDb();
        return true;
    }

    /**
     * Opens a writable database around updateChatGroupMemberOp and closes it afterwards.
     */
    public boolean updateChatGroupMember(ChatGroupMember groupMember) {
        if (!helperIsValide()) return false;
        SQLiteDatabase database = openHelper.getWritableDb();
        if (null == database) return false;
        if (!database.isOpen()) return false;
        boolean result = updateChatGroupMemberOp(database, groupMember);
        openHelper.closeDb();
        return result;
    }

    /**
     * Overwrites remarkName, role and joinTime on the row keyed by the member's groupId and
     * memberImId. The answer is true whenever the database is open, even if no row matched.
     */
    public boolean updateChatGroupMemberOp(SQLiteDatabase database, ChatGroupMember groupMember) {
        if (database == null) return false;
        if (!database.isOpen()) return false;
        int update = database.update("chatGroupMember",
                createUpdateContentValue(groupMember),
                "groupId=?" + " and " + "memberImId=?",
                new String[]{groupMember.getGroupId(), "" + groupMember.getMemberImId()});
        LogUtils.logi(TAG, "updateChatGroupMember update: " + update);
        return true;
    }

    /**
     * Applies whatever columns the caller put in contentValue, for example the value from
     * createUpdateRoleContentValue, to one member row, then logs the table and closes the
     * database.
     */
    public boolean updateChatGroupMemberByContentValue(String groupId, long memberImId, ContentValues contentValue) {
        if (!helperIsValide()) return false;
        SQLiteDatabase database = openHelper.getWritableDb();
        if (null == database) return false;
        if (!database.isOpen()) return false;
        int update = database.update("chatGroupMember",
                contentValue,
                "groupId=?" + " and " + "memberImId=?",
                new String[]{groupId, "" + memberImId});
        LogUtils.logi(TAG, "updateChatGroupMemberByContentValue update: " + update);
        StoreHelper.printTableAll(database, "chatGroupMember");
        openHelper.closeDb();
        return true;
    }

    /**
     * Same partial update on the caller's database, which is left open; the answer is true
     * whenever the database is open.
     */
    public boolean updateChatGroupMemberByContentValueOp(SQLiteDatabase database, String groupId, long memberImId, ContentValues contentValue) {
        if (null == database) return false;
        if (!database.isOpen()) return false;
        int update = database.update("chatGroupMember",
                contentValue,
                "groupId=?" + " and " + "memberImId=?",
                new String[]{groupId, "" + memberImId});
        LogUtils.logi(TAG, "updateChatGroupMemberByContentValue update: " + update);
        return true;
    }

    /**
     * Leaves out groupId and memberImId, so an update never changes the key columns used in its
     * own where clause.
     */
    private ContentValues createUpdateContentValue(ChatGroupMember groupMember) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("remarkName", groupMember.getRemarkName());
        contentValues.put("role", groupMember.getRole());
        contentValues.put("joinTime", groupMember.getJoinTime());
        return contentValues;
    }

    /**
     * One-column value for changing only a member's role; it is meant for the ContentValues-based
     * update methods.
     */
    public ContentValues createUpdateRoleContentValue(String Role) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("role", Role);
        return contentValues;
    }

    /**
     * One-column value for changing only a member's remark name through the ContentValues-based
     * updates.
     */
    public ContentValues createUpdateRemarkContentValue(String remarkName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("remarkName", remarkName);
        return contentValues;
    }

    /**
     * The return inside finally hands back the members collected so far even if an exception
     * stopped the loop. The exception itself is only printed, so callers always receive a list,
     * possibly empty or partial.
     */
    private List<ChatGroupMember> getCursorList(Cursor cursor) {
        List<ChatGroupMember> groupMembers = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                groupMembers.add(this.getCursorContent(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return groupMembers;
        }
    }

    /**
     * Reads the current row by column name, so the column order in the table does not matter. It
     * returns null only when the cursor holds no rows at all.
     */
    private ChatGroupMember getCursorContent(Cursor cursor) {
        if (cursor.getCount() == 0) {
            return null;
        } else {
            String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
            long memberImId = cursor.getLong(cursor.getColumnIndex("memberImId"));
            String remarkName = cursor.getString(cursor.getColumnIndex("remarkName"));
            String role = cursor.getString(cursor.getColumnIndex("role"));
            long joinTime = cursor.getLong(cursor.getColumnIndex("joinTime"));
            return new ChatGroupMember(groupId, memberImId, remarkName, role, joinTime);
        }
    }

    /**
     * Full row used for inserts, including the key columns groupId and memberImId that the update
     * values leave out.
     */
    private ContentValues createContentValue(ChatGroupMember chatGroupMember) {
        ContentValues values = new ContentValues();
        values.put("groupId", chatGroupMember.getGroupId());
        values.put("memberImId", chatGroupMember.getMemberImId());
        values.put("remarkName", chatGroupMember.getRemarkName());
        values.put("role", chatGroupMember.getRole());
        values.put("joinTime", chatGroupMember.getJoinTime());
        return values;
    }

}
