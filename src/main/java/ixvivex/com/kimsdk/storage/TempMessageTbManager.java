/*
 * Reads and writes KMessage rows in the "tempMessage" table through a MsgDbHelper. The public
 * methods that open their own connection first check the helper and the connection, then do their
 * work, then call closeDb, so no connection is held between calls. deleteMsgOp instead works on a
 * connection the caller passes in and leaves it open. Rows go in through
 * MsgTbManager.createContentValue and come back through getCursorMessage, so the two must agree on
 * column names. Reads return null when no usable connection exists and an empty collection when
 * the table is empty.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.utils.LogUtils;

public class TempMessageTbManager {
    public static final String TAG = "TempMessageTbManager";
    private MsgDbHelper openHelper;

    public TempMessageTbManager(MsgDbHelper helper) {
        this.openHelper = helper;
    }

    /**
     * Guards each method that obtains its own connection; a null helper is logged and reported as
     * false.
     */
    private boolean helperIsValide() {
        if (null == openHelper) {
            LogUtils.logi(TAG, "helperIsValide openHelper == null ");
            return false;
        } else {
            return true;
        }
    }

    public boolean addTempMessages(List<KMessage> msgList) {
        if (!helperIsValide()) {
            return false;
        }

        final SQLiteDatabase db = openHelper.getWritableDb();
        if (null == db) {
            return false;
        } else if (!db.isOpen()) {
            return false;
        }

        // All messages go in one transaction: if any insert or update throws, the catch returns
        // false before setTransactionSuccessful runs, so endTransaction rolls the whole batch
        // back.
        db.beginTransaction();
        try {
            for (KMessage msg : msgList) {
                addOrUpdateTempMsg(db, msg);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            LogUtils.logi(TAG, "addTempMessages msgList.size(): " + msgList.size());
            StoreHelper.printTableAll(db, "tempMessage");
            openHelper.closeDb();
        }

        return true;
    }

    private void addOrUpdateTempMsg(SQLiteDatabase db, KMessage msg) {
        if (null == db) {
            return;
        } else if (!db.isOpen()) {
            return;
        }

        ContentValues values = MsgTbManager.createContentValue(msg);
        // insert returns -1 when the row can't be added, which the code takes to mean a row with
        // this msgId already exists, so a repeated msgId rewrites the stored row instead of
        // failing the batch.
        long rowId = db.insert("tempMessage", null, values);
        if (rowId == -1) { //存在
            db.update("tempMessage", values, "msgId=?", new String[]{msg.msgId() + ""});
        }
        LogUtils.logi(TAG, "addOrUpdateTempMsg insert: " + rowId);
    }

    public List<KMessage> getAllTempMsg() {
        if (!helperIsValide()) {
            return null;
        }

        SQLiteDatabase db = openHelper.getReadableDb();
        if (null == db) {
            return null;
        } else if (!db.isOpen()) {
            return null;
        }

        // There is no ORDER BY, so the list follows whatever order the database returns rows in.
        Cursor cursor = db.query("tempMessage", null, null, null, null, null, null);
        List<KMessage> list = getCursorList(cursor);
        cursor.close();
        openHelper.closeDb();
        return list;
    }

    //批量删除
    public boolean deleteMsgs(String[] ids) {
        // Having nothing to delete counts as success and skips opening the database.
        if (ids == null || ids.length == 0) return true;
        if (!helperIsValide()) {
            return false;
        }

        SQLiteDatabase db = openHelper.getWritableDb();
        if (null == db) {
            return false;
        } else if (!db.isOpen()) {
            return false;
        }
        // The placeholder list is sized from ids.length so each id binds to its own argument; ids
        // not in the table are ignored and the method still returns true.
        int delete = db.delete("tempMessage", "msgId"
                + " in " + StoreHelper.createSqlPlaceHolder(ids.length), ids);
        LogUtils.fileLogd(TAG, "deleteMsg delete: " + delete);
        StoreHelper.printTableAll(db, "tempMessage");
        openHelper.closeDb();
        return true;
    }

    /**
     * Uses a connection owned by the caller and does not close it, so it can run inside the
     * caller's own transaction; returns true whether or not a row matched.
     */
    public boolean deleteMsgOp(SQLiteDatabase db, long msgId) {
        if (null == db) {
            return false;
        } else if (!db.isOpen()) {
            return false;
        }
        int delete = db.delete("tempMessage", "msgId=?", new String[]{msgId + ""});
        LogUtils.fileLogd(TAG, "deleteMsgOp delete: " + delete);
        StoreHelper.printTableAll(db, "tempMessage");
        return true;
    }

    public Map<Long, KMessage> getAllTempMsgMap() {
        if (!helperIsValide()) {
            return null;
        }

        SQLiteDatabase db = openHelper.getReadableDb();
        if (null == db) {
            return null;
        } else if (!db.isOpen()) {
            return null;
        }

        Cursor cursor = db.query("tempMessage", null, null, null, null, null, null);
        Map<Long, KMessage> map = getCursorMap(cursor);
        cursor.close();
        openHelper.closeDb();
        return map;
    }

    /**
     * Keyed by msgId; LinkedHashMap keeps cursor order, and if two rows share a msgId the later
     * row's message replaces the earlier one in the earlier one's position. An exception while
     * reading stops the loop and returns the rows read so far. The caller closes the cursor.
     */
    public Map<Long, KMessage> getCursorMap(Cursor cursor) {
        Map<Long, KMessage> msgs = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                KMessage message = getCursorMessage(cursor);
                msgs.put(message.msgId(), message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgs;
    }

    /**
     * Same reading loop as getCursorMap, but it keeps every row, including repeats of a msgId.
     */
    public List<KMessage> getCursorList(Cursor cursor) {
        List<KMessage> msgs = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                msgs.add(getCursorMessage(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgs;
    }

    /**
     * Builds a message from the row the cursor currently points at; columns are found by name, so
     * their order in the table doesn't matter. Returns null only when the cursor has no rows at
     * all.
     */
    public KMessage getCursorMessage(Cursor cursor) {
        if (0 == cursor.getCount()) {
            return null;
        }
        long autoId = cursor.getLong(cursor.getColumnIndex("autoId"));
        long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
        int msgKind = cursor.getInt(cursor.getColumnIndex("msgKind"));

        long senderId = cursor.getLong(cursor.getColumnIndex("senderId"));
        String receiverId = cursor.getString(cursor.getColumnIndex("receiverId"));
        String batchGroupTarget = cursor.getString(cursor.getColumnIndex("batchGroupTarget"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupId"));

        int conversationType = cursor.getInt(cursor.getColumnIndex("conversationType"));
        String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
        int direction = cursor.getInt(cursor.getColumnIndex("direction"));
        int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));

        long sendTime = cursor.getLong(cursor.getColumnIndex("sendTime"));
        long requestSeq = cursor.getLong(cursor.getColumnIndex("requestSeq"));
        String msgBody = cursor.getString(cursor.getColumnIndex("msgBody"));
        String attrs = cursor.getString(cursor.getColumnIndex("attrs"));

        int sendStatus = cursor.getInt(cursor.getColumnIndex("sendStatus"));

        // The constructor takes sendStatus before msgBody and attrs, unlike the order in which the
        // columns are read above.
        KMessage message = new KMessage(autoId, msgId, msgKind, senderId, receiverId, batchGroupTarget, groupId, conversationType, conversationId, direction, isRead, sendTime, requestSeq, sendStatus, msgBody, attrs);

        return message;
    }

}
