/*
 * Stores, updates, counts and deletes system messages in the "systemMessage" table of a WCDB
 * database reached through the MsgDbHelper given to the constructor. The public methods without
 * the Op suffix check the helper, take a database from it, run one statement and call closeDb
 * before returning. Their Op counterparts take a database the caller already opened and never
 * close it, so several steps can share one session. Rows are matched by uniqueId plus type, by
 * lists of types, or by autoId. The create* builders turn a SystemMessage into ContentValues, and
 * getCursorList with getCursorContent read rows back into SystemMessage objects.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.utils.JsonUtil;
import ixvivex.com.kimsdk.utils.LogUtils;

public class SystemMsgTbManager
{
    public static final String TAG = "SystemMsgTbManager";
    /**
     * Source of database handles. When it is null, every public method without the Op suffix
     * returns its failure value (false, null or 0) and never touches the database.
     */
    private MsgDbHelper openHelper;

    public SystemMsgTbManager(MsgDbHelper openHelper)
    {
        this.openHelper = openHelper;
    }


    /**
     * Guard at the start of each helper-based method; it logs and returns false when no helper was
     * supplied.
     */
    private boolean helperIsValide()
    {
        if (openHelper == null) {
            LogUtils.logi(TAG, "helperIsValide openHelper == null ");
            return false;
        }
        return true;
    }


    /**
     * Inserts a full row, uniqueId included, and does no duplicate lookup of its own. Use
     * addOrUpdateSystemMsg when the row may already exist.
     */
    public boolean addSystemMsg(SystemMessage systemMessage) // 确保UniqueId不存在
    {
        if (helperIsValide() == false) {
            return false;
        }


        SQLiteDatabase db = this.openHelper.getWritableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }



        ContentValues values = createContentValue(systemMessage);

        // insert returns the new row id, or -1 on failure, and that value becomes the boolean
        // result.
        long insert = db.insert("systemMessage", null, values);
        LogUtils.logi(TAG, "addSystemMsg insert: " + insert);
        // Dumps the whole table to the log after the write; it runs before closeDb so the handle
        // is still open.
        StoreHelper.printTableAll(db, "systemMessage");

        openHelper.closeDb();
        return insert != -1;
    }

    /**
     * Rewrites the row matched by uniqueId and type with every column except uniqueId. Returns
     * true only if at least one row changed; a message not yet stored gives false and is not
     * inserted.
     */
    public boolean updateSystemMsg(SystemMessage systemMessage)
    {

        if (helperIsValide() == false) {
            return false;
        }


        SQLiteDatabase db = this.openHelper.getWritableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }



        ContentValues values = createUpdateContentValue(systemMessage);

        // The type is turned into a string with "" + so it can be bound as a selection argument,
        // e.g. type 3 becomes "3".
        long update = db.update("systemMessage", values, "uniqueId=? and type=?", new String[]{systemMessage.getUniqueId(), "" + systemMessage.getType()});
        LogUtils.logi(TAG, "updateSystemMsg update: " + update);
        StoreHelper.printTableAll(db, "systemMessage");

        openHelper.closeDb();
        return update > 0;

    }

    /**
     * Looks the row up by uniqueId and type on the same open handle, then inserts when it is
     * absent or overwrites every column when present. Unlike addOrUpdateSystemMsgOp it never
     * merges with the stored row, so the stored objectName and objectAvatar are replaced by the
     * incoming values even when those are empty.
     */
    public boolean addOrUpdateSystemMsg(SystemMessage systemMessage)
    {

        if (helperIsValide() == false) {
            return false;
        }

        SQLiteDatabase db = this.openHelper.getWritableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }


        // The lookup uses the Op variant on the handle already open, so the helper is not closed
        // between the lookup and the write.
        SystemMessage systemMessageInDB = searchSystemMsgByUniqueIdOp(db,
                systemMessage.getUniqueId(), systemMessage.getType());

        ContentValues values = createContentValue(systemMessage);

        boolean result = false;
        if(systemMessageInDB == null) // 新增
        {
            long insert = db.insert("systemMessage", null, values);
            LogUtils.logi(TAG, "addOrUpdateSystemMsg insert: " + insert);
            result = insert != -1;
        }else // 更新
        {

            long update = db.update("systemMessage", values, "uniqueId=? and type=?", new String[]{systemMessage.getUniqueId(), "" + systemMessage.getType()});
            result = update > 0;
            LogUtils.logi(TAG, "addOrUpdateSystemMsg update: " + update);

        }

        StoreHelper.printTableAll(db, "systemMessage");

        openHelper.closeDb();
        return result;
    }


    /**
     * Insert-or-update on a database the caller opens and closes itself; this method does neither
     * and does not log the table. When merge is false, when the incoming status is 2, or when the
     * type is not 3, 1 or 10, the stored row is overwritten with the incoming message, uniqueId
     * excepted. Otherwise the stored row is handed to GroupSystemMessageHelper together with the
     * incoming status, and for type 3 also a handler read from the incoming data, and the result
     * is written back.
     */
    public boolean addOrUpdateSystemMsgOp(SQLiteDatabase db, SystemMessage systemMessage, boolean merge)
    {
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }

        SystemMessage systemMessageInDB = searchSystemMsgByUniqueIdOp(db,
                systemMessage.getUniqueId(), systemMessage.getType());

        boolean result = false;
        if(systemMessageInDB == null) // 新增
        {
            ContentValues values = createContentValue(systemMessage);
            long insert = db.insert("systemMessage", null, values);
            LogUtils.logi(TAG, "addOrUpdateSystemMsgOp insert: " + insert);
            result = insert != -1;
        }else // 更新
        {
            SystemMessage resultToUpdate;
            // Holds the incoming message's type, read with getType; the merge test and the handler
            // branch compare it with 3, 1 and 10.
            int systemMessageUniqueId = systemMessage.getType();
            int systemMessageStatus = systemMessage.getStatus();


            // Example: merge true, type 1 and incoming status 0 take the merge branch. The same
            // message with status 2, or with type 5, takes the plain overwrite in the else branch.
            if(merge &&
                    systemMessageStatus != 2 &&
                    (systemMessageUniqueId == 3 ||
                            systemMessageUniqueId == 1 ||
                            systemMessageUniqueId == 10))
            {
                SystemMessage insertSystemMessage = systemMessage; // 插入的数据
                SystemMessage oldSystemMessage = systemMessageInDB; // 原有的数据
                if (systemMessageUniqueId == 3) {
                    // For type 3 the incoming data string is parsed as JSON to get a handler
                    // value, which is applied to the stored message along with the incoming
                    // status.
                    long handler = GroupSystemMessageHelper.getHandler(JsonUtil.toJsonObject(insertSystemMessage.getData()));
                    resultToUpdate = GroupSystemMessageHelper.updateHandlerAndStatus(oldSystemMessage, insertSystemMessage.getStatus(),
                            handler);
                } else {
                    resultToUpdate = GroupSystemMessageHelper.updateStatus(oldSystemMessage, insertSystemMessage.getStatus());
                }

                // Non-empty objectName and objectAvatar from the stored row are copied onto the
                // merged result, so a merge keeps the display details already in the table. Empty
                // stored values leave whatever the helper returned.
                String objectName = systemMessageInDB.getObjectName();
                String objectAvatar = systemMessageInDB.getObjectAvatar();
                if (TextUtils.isEmpty(objectName) == false) {
                    resultToUpdate.setObjectName(objectName);
                }
                if (TextUtils.isEmpty(objectAvatar) == false) {
                    resultToUpdate.setObjectAvatar(objectAvatar);
                }

                // The update builder leaves out uniqueId, so the key matched in the where clause
                // is not rewritten.
                ContentValues values = createUpdateContentValue(resultToUpdate);

                long update = db.update("systemMessage", values, "uniqueId=? and type=?", new String[]{systemMessage.getUniqueId(), "" + systemMessage.getType()});
                LogUtils.logi(TAG, "addOrUpdateSystemMsgOp update 96: " + update);
                result = update > 0;
            }else
            {
                // Non-merge path: the incoming message replaces every column except uniqueId,
                // including objectName and objectAvatar even when they are empty.
                resultToUpdate = systemMessage;
                ContentValues values = createUpdateContentValue(resultToUpdate);

                long update = db.update("systemMessage", values, "uniqueId=? and type=?", new String[]{systemMessage.getUniqueId(), "" + systemMessage.getType()});
                LogUtils.logi(TAG, "addOrUpdateSystemMsgOp update 103: " + update);
                result = update > 0;
            }

        }

        return result;
    }




    /**
     * Writes only the status column of the row matched by uniqueId and type; all other columns
     * keep their stored values. Returns true when at least one row was updated.
     */
    public boolean updateSystemMsgStatus(String uniqueId, int type, int status) { // 更新状态

        if (helperIsValide() == false) {
            return false;
        }


        SQLiteDatabase db = this.openHelper.getWritableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }



        ContentValues values = createUpdateStatusContentValue(status);

        long update = db.update("systemMessage", values, "uniqueId=? and type=?", new String[]{uniqueId, "" + type});
        LogUtils.logi(TAG, "updateSystemMsgStatus update: " + update);
        StoreHelper.printTableAll(db, "systemMessage");

        openHelper.closeDb();
        return update > 0;

    }

    /**
     * Same pattern as updateSystemMsgStatus but writes only isRead; its log line carries the
     * updateSystemMsgStatus label.
     */
    public boolean updateSystemMsgRead(String uniqueId, int type, int isRead) { // 更新已读状态
        if (helperIsValide() == false) {
            return false;
        }


        SQLiteDatabase db = this.openHelper.getWritableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }



        ContentValues values = createUpdateReadContentValue(isRead);

        long update = db.update("systemMessage", values, "uniqueId=? and type=?", new String[]{uniqueId, "" + type});
        LogUtils.logi(TAG, "updateSystemMsgStatus update: " + update);
        StoreHelper.printTableAll(db, "systemMessage");

        openHelper.closeDb();
        return update > 0;

    }


    /**
     * Reads at most one row, because the query passes limit "1", keyed by uniqueId and type.
     * Returns null when the helper or database is unavailable or nothing matches.
     */
    public SystemMessage searchSystemMsgByUniqueId(String uniqueId, int type) {

        if (helperIsValide() == false) {
            return null;
        }


        SQLiteDatabase db = this.openHelper.getReadableDb();
        if(db == null) {
            return null;
        }
        if (db.isOpen() == false) {
            return null;
        }


        Cursor query = db.query("systemMessage", null, "uniqueId=? and type=?",
                new String[]{uniqueId, "" + type}, null, null,
                null, "1");
        List<SystemMessage> cursorList = getCursorList(query);

        LogUtils.logi(TAG, "searchSystemMsgByUniqueId ");
        StoreHelper.printCursor(query);
        query.close();

        openHelper.closeDb();
        // getCursorList never returns null, so the isEmpty check is what detects a missing row.
        if(cursorList == null || cursorList.isEmpty()) {
            return null;
        }
        return cursorList.get(0); // 保证只有一个结果
    }


    /**
     * Returns every row whose type is in the array, newest lastUpdateTime first. Each int becomes
     * a string argument bound to placeholders that StoreHelper.createSqlPlaceHolder builds for the
     * same count, e.g. {1, 3} gives args {"1", "3"}. Returns null when the database is unavailable
     * and an empty list when nothing matches; the array must not be null.
     */
    public List<SystemMessage> searchSystemMsgByType(int[] type) { // 按更新时间倒序

        if (helperIsValide() == false) {
            return null;
        }


        SQLiteDatabase db = this.openHelper.getReadableDb();
        if(db == null) {
            return null;
        }
        if (db.isOpen() == false) {
            return null;
        }


        String[] args = new String[type.length];

        for (int i = 0; i < type.length; i ++) {
            args[i] = "" + type[i];
        }

        Cursor query = db.query("systemMessage", null,
                "type in " + StoreHelper.createSqlPlaceHolder(type.length),
                args, null, null, "lastUpdateTime desc", "");
        List<SystemMessage> cursorList = getCursorList(query);

        LogUtils.logi(TAG, "searchSystemMsgByType ");
        StoreHelper.printCursor(query);
        query.close();

        openHelper.closeDb();
        return cursorList;
    }

    /**
     * Counts rows that are unread (isRead 0) and whose type is in the array, using
     * DatabaseUtils.queryNumEntries so no rows are loaded. Returns 0 both when nothing matches and
     * when the database is unavailable.
     */
    public long searchUnreadSysMsgNumByType(int[] type) {

        if (helperIsValide() == false) {
            return 0;
        }


        SQLiteDatabase db = this.openHelper.getReadableDb();
        if(db == null) {
            return 0;
        }
        if (db.isOpen() == false) {
            return 0;
        }

        // Slot 0 binds the isRead=? placeholder, so the types shift up by one: type {1, 3} gives
        // args {"0", "1", "3"}, in the same order as the placeholders in the where clause.
        String[] args = new String[type.length + 1];

        args[0] = "0";

        for (int i = 1; i <= type.length; i ++) {
            args[i] = "" + type[i-1];
        }

        long count = DatabaseUtils.queryNumEntries(db, "systemMessage", "isRead=? and " +
                "type in " + StoreHelper.createSqlPlaceHolder(type.length),
                args);


        LogUtils.logi(TAG, "searchUnreadSysMsgNumByType ");

        openHelper.closeDb();
        return count;
    }


    /**
     * Sets isRead to 1 on every row of the given types where isRead is 0. Returns true whenever a
     * database was obtained, whatever the row count, which goes only to the log.
     */
    public boolean setSysMsgAllReadByType(int[] type) {

        if (helperIsValide() == false) {
            return false;
        }


        SQLiteDatabase db = this.openHelper.getReadableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }


        // The argument layout mirrors searchUnreadSysMsgNumByType: "0" for isRead first, then each
        // type in order.
        String[] args = new String[type.length + 1];

        args[0] = "0";

        for (int i = 1; i <= type.length; i ++) {
            args[i] = "" + type[i-1];
        }

        ContentValues values = createUpdateReadContentValue(1);
        long updateResult = db.update("systemMessage", values, "isRead=? and " +
                "type in " + StoreHelper.createSqlPlaceHolder(type.length),
                args); // 将未读状态更新为已读



        openHelper.closeDb();
        LogUtils.logi(TAG, "setSysMsgAllReadByType update:" + updateResult);
        return true;
    }

    /**
     * Same lookup as searchSystemMsgByUniqueId but on a database the caller opened. It closes its
     * cursor but never the database, and it does not dump the cursor. Both add-or-update methods
     * use it to choose between insert and update.
     */
    public SystemMessage searchSystemMsgByUniqueIdOp(SQLiteDatabase db, String uniqueId, int type) {
        if(db == null) {
            return null;
        }
        if (db.isOpen() == false) {
            return null;
        }
        Cursor query = db.query("systemMessage", null, "uniqueId=? and type=?",
                new String[]{uniqueId, "" + type}, null, null,
                null, "1");
        List<SystemMessage> cursorList = getCursorList(query);

        LogUtils.logi(TAG, "searchSystemMsgByUniqueId ");
        query.close();

        if(cursorList == null || cursorList.isEmpty()) {
            return null;
        }
        return cursorList.get(0); // 保证只有一个结果
    }

    /**
     * Deletes the rows matching uniqueId and type. Returns true whenever the database was
     * reachable, even if no row matched; the deleted count only goes to the log.
     */
    public boolean deleteSystemMsgByUniqueId(String uniqueId,int type) { // 请传入单个 否则要为每一个删除语句创建一个事务处理


        if (helperIsValide() == false) {
            return false;
        }


        SQLiteDatabase db = this.openHelper.getWritableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }


        int result = db.delete("systemMessage", "uniqueId=? and type=?",
                new String[]{uniqueId, "" + type});

        StoreHelper.printTableAll(db, "systemMessage");
        LogUtils.logi(TAG, "deleteSystemMsgByAutoId delete: " + result);

        openHelper.closeDb();
        return true;
    }

    /**
     * Deletes every row whose autoId is in the array, binding the strings directly with one
     * placeholder per element. Returns true whenever the database was reachable; the array must
     * not be null.
     */
    public boolean deleteSystemMsgByAutoIds(String[] autoIds) {

        if (helperIsValide() == false) {
            return false;
        }


        SQLiteDatabase db = this.openHelper.getWritableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }


        int result = db.delete("systemMessage", "autoId in " + StoreHelper.createSqlPlaceHolder(autoIds.length),
                autoIds);

        StoreHelper.printTableAll(db, "systemMessage");
        LogUtils.logi(TAG, "deleteSystemMsgByAutoId delete: " + result);

        openHelper.closeDb();
        return true;
    }

    /**
     * Single-id form of deleteSystemMsgByAutoIds; the long is bound as its decimal string, e.g. 42
     * becomes "42".
     */
    public boolean deleteSystemMsgByAutoId(long autoId) {

        if (helperIsValide() == false) {
            return false;
        }


        SQLiteDatabase db = this.openHelper.getWritableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }


        int result = db.delete("systemMessage", "autoId=?",
                new String[]{autoId+""});

        StoreHelper.printTableAll(db, "systemMessage");
        LogUtils.logi(TAG, "deleteSystemMsgByAutoId delete: " + result);

        openHelper.closeDb();
        return true;
    }

    /**
     * Removes every row of one type and returns true whenever the database was reachable, whatever
     * the count.
     */
    public boolean deleteAllSystemMsgByType(int type) { // 删除所有此type消息

        if (helperIsValide() == false) {
            return false;
        }


        SQLiteDatabase db = this.openHelper.getWritableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }


        int result = db.delete("systemMessage", "type=?",
                new String[]{"" + type});

        StoreHelper.printTableAll(db, "systemMessage");
        LogUtils.logi(TAG, "deleteAllSystemMsgByType delete: " + result);

        openHelper.closeDb();
        return true;
    }


    /**
     * Overload that takes the type values already as strings and matches them with one placeholder
     * each.
     */
    public boolean deleteAllSystemMsgByType(String[] whereArgs) { // 删除所有type的消息

        if (helperIsValide() == false) {
            return false;
        }


        SQLiteDatabase db = this.openHelper.getWritableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }

        // The database was already taken from the helper above, so a null or empty array still
        // calls closeDb before returning true, and nothing is deleted.
        if(whereArgs == null) {
            openHelper.closeDb();
            return true;
        }
        if(whereArgs.length == 0) {
            openHelper.closeDb();
            return true;
        }

        int result = db.delete("systemMessage", "type in " + StoreHelper.createSqlPlaceHolder(whereArgs.length),
                whereArgs);
        LogUtils.logi(TAG, "deleteAllSystemMsgByType22 delete: " + result);

        StoreHelper.printTableAll(db, "systemMessage");

        openHelper.closeDb();
        return true;
    }

    /**
     * Takes the database, delegates to deleteAllSystemMsgByNotTypeOp and closes it. The Op result
     * is only logged; true is returned.
     */
    public boolean deleteAllSystemMsgByNotType(String[] whereArgs) { // 删除除type之外所有类型的消息

        if (helperIsValide() == false) {
            return false;
        }


        SQLiteDatabase db = this.openHelper.getWritableDb();
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }

        boolean result = deleteAllSystemMsgByNotTypeOp(db, whereArgs);
        LogUtils.logi(TAG, "deleteAllSystemMsgByNotType delete: " + result);

        openHelper.closeDb();
        return true;
    }
    /**
     * Deletes rows whose type differs from every value in whereArgs, on a database the caller
     * opened. A null or empty array deletes nothing and returns true, so it never clears the whole
     * table.
     */
    public boolean deleteAllSystemMsgByNotTypeOp(SQLiteDatabase db, String[] whereArgs) { // 删除除type之外所有类型的消息
        if(db == null) {
            return false;
        }
        if (db.isOpen() == false) {
            return false;
        }

        if(whereArgs == null) {
            return true;
        }
        if(whereArgs.length == 0) {
            return true;
        }


        // Builds one "type <> ?" test per argument joined with "and", e.g. {"1", "3"} gives "type
        // <> ? and type <> ?". A row survives if its type equals any listed value.
        StringBuilder builder = new StringBuilder();
        int paramNum = whereArgs.length;

        String type = "type";
        builder.append(type + " <> ?");
        if(paramNum > 1) { // 有多个参数
            for(int i = 1 ; i < paramNum; i ++) {
                builder.append(" and " + type + " <> ?");
            }
        }
        int result = db.delete("systemMessage", builder.toString(),
                whereArgs);
        LogUtils.logi(TAG, "deleteAllSystemMsgByNotType delete: " + result + " whereClause:" + builder);

        StoreHelper.printTableAll(db, "systemMessage");
        return true;
    }



    /**
     * Full column set for inserts, uniqueId included; autoId is not written here.
     */
    private ContentValues createContentValue(SystemMessage systemMessage) {
        ContentValues values = new ContentValues();
        values.put("objectId", systemMessage.getObjectId());
        values.put("objectName", systemMessage.getObjectName());
        values.put("objectAvatar", systemMessage.getObjectAvatar());
        values.put("type", systemMessage.getType());
        values.put("des", systemMessage.getDes());
        values.put("data", systemMessage.getData());

        values.put("uniqueId", systemMessage.getUniqueId());
        values.put("status", systemMessage.getStatus());
        values.put("isRead", systemMessage.getIsRead());
        values.put("lastUpdateTime", systemMessage.getLastUpdateTime());

        return values;
    }

    /**
     * Same columns as createContentValue without uniqueId, so updates keyed on uniqueId cannot
     * change it. type is still written, with the value the callers also use in their where clause.
     */
    private ContentValues createUpdateContentValue(SystemMessage systemMessage) {
        ContentValues values = new ContentValues();
        values.put("objectId", systemMessage.getObjectId());
        values.put("objectName", systemMessage.getObjectName());
        values.put("objectAvatar", systemMessage.getObjectAvatar());
        values.put("type", systemMessage.getType());
        values.put("des", systemMessage.getDes());
        values.put("data", systemMessage.getData());

        values.put("status", systemMessage.getStatus());
        values.put("isRead", systemMessage.getIsRead());
        values.put("lastUpdateTime", systemMessage.getLastUpdateTime());

        return values;
    }

    private ContentValues createUpdateStatusContentValue(int status) { // 只更改状态
        ContentValues values = new ContentValues();

        values.put("status", status);

        return values;
    }

    /**
     * Shared by updateSystemMsgRead and setSysMsgAllReadByType, which passes 1.
     */
    private ContentValues createUpdateReadContentValue(int isRead) { // 只更改已读状态
        ContentValues values = new ContentValues();

        values.put("isRead", isRead);

        return values;
    }

    /**
     * Reads the cursor from its current position to the end, converting each row with
     * getCursorContent. Any exception stops the loop and is only printed, so the caller gets the
     * rows read so far, possibly an empty list, never null. The cursor is not closed here; callers
     * close it.
     */
    private List<SystemMessage> getCursorList(Cursor query)
    {
        List<SystemMessage> list = new ArrayList<>();
        try {
            while (query.moveToNext())
            {
                SystemMessage message = getCursorContent(query);
                list.add(message);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Maps the current row to a SystemMessage by column name, so column order does not matter but
     * all eleven columns must be present. The queries here select every column by passing null.
     * getCursorList calls it only after moveToNext succeeds, so the count check does not yield
     * null on that path.
     */
    private SystemMessage getCursorContent(Cursor cursor)
    {
        if(cursor.getCount() == 0) {
            return null;
        }

        long autoId = cursor.getLong(cursor.getColumnIndex("autoId"));
        String objectId = cursor.getString(cursor.getColumnIndex("objectId"));
        String objectName = cursor.getString(cursor.getColumnIndex("objectName"));
        String objectAvatar = cursor.getString(cursor.getColumnIndex("objectAvatar"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String des = cursor.getString(cursor.getColumnIndex("des"));

        String data = cursor.getString(cursor.getColumnIndex("data"));

        String uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
        long lastUpdateTime = cursor.getLong(cursor.getColumnIndex("lastUpdateTime"));


        return new SystemMessage(autoId, objectId, objectName, objectAvatar, type, des, data, uniqueId, status, isRead, lastUpdateTime);
    }

}
