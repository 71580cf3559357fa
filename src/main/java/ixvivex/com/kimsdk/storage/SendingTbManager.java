/*
 * Tracks messages that are still being sent by keeping (sendingId, msgKind) pairs in the "sending"
 * table and turning them back into full KMessage objects on demand. Each public method checks the
 * helper, gets a database from MsgDbHelper, does one operation and calls closeDb before it
 * returns. Reads go through getCursorList, which resolves each stored pair to a message through
 * MsgTbManager, so a row whose message cannot be found produces nothing.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;
import android.util.Log;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.utils.LogUtils;

public class SendingTbManager {
    public static final String TAG = "SendingTbManager";

    private MsgDbHelper openHelper;

    public SendingTbManager(MsgDbHelper openHelper) {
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
     * Stores imDstId in the sendingId column and conversationType in msgKind. Returns false when
     * the helper or database is unavailable or when insert returns -1.
     */
    public boolean addSendingRecord(long imDstId, int conversationType) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        ContentValues values = createContentValue(imDstId, conversationType);
        long insert = db.insert("sending", null, values);
        LogUtils.logi(TAG, "addSendingRecord insert: " + insert);
        StoreHelper.printTableAll(db, "sending");
        openHelper.closeDb();
        return insert != -1;
    }

    /**
     * Deletes rows that match both sendingId and msgKind. Returns true once the database was open,
     * even if no row matched.
     */
    public boolean removeSendingRecord(long imDstId, int msgKind) {
        if (!helperIsValide()) return false;
        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) return false;

        int delete = db.delete("sending", "sendingId=? and msgKind=?", new String[]{"" + imDstId, "" + msgKind});
        Log.i(TAG, "removeSendingRecord delete: " + delete);
        StoreHelper.printTableAll(db, "sending");
        openHelper.closeDb();
        return true;
    }

    /**
     * Returns null when no database is available, but an empty list when the table is empty or no
     * row resolves to a message.
     */
    public List<KMessage> getAllSendingMsg() {
        if (!helperIsValide()) return null;
        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return null;
        if (!db.isOpen()) return null;

        Cursor query = db.query("sending", null, null, null, null, null, null);
        Log.i(TAG, "getAllConversation query: " + query);
        List<KMessage> cursorList = getCursorList(query);

        StoreHelper.printCursor(query);
        query.close();
        openHelper.closeDb();
        return cursorList;
    }

    /**
     * 创建数据
     */
    private ContentValues createContentValue(long strangerId,
                                             int type) {
        ContentValues dbTable = new ContentValues();
        dbTable.put("sendingId", strangerId);
        dbTable.put("msgKind", type);
        return dbTable;
    }

    /**
     * A lookup that throws ends the loop, and the messages resolved before it are still returned.
     */
    private List<KMessage> getCursorList(Cursor query) {
        List<KMessage> results = new ArrayList<>();
        MsgTbManager msgTbManager = DbManager.getInstance().getMsgTbManager();
        try {
            while (query.moveToNext()) {
                KMessage cursorContent = getCursorContent(msgTbManager, query);
                if (cursorContent != null) {
                    results.add(cursorContent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    private KMessage getCursorContent(MsgTbManager msgTbManager, Cursor query) {
        if (query.getCount() == 0) return null;
        long sendingId = query.getLong(query.getColumnIndex("sendingId"));
        int msgKind = query.getInt(query.getColumnIndex("msgKind"));
        // The stored sendingId goes to searchMsgByAutoId together with msgKind; when no such
        // message exists the result is null and getCursorList drops it.
        return msgTbManager.searchMsgByAutoId(sendingId, msgKind);
    }
}
