/*
 * Reads and writes rows of the "conversation" table. The plain methods check openHelper, get a
 * database from it, do the work and then call closeDb. The methods ending in Op instead take an
 * already open SQLiteDatabase, ignore the helper and leave it open, so several Op calls can share
 * one handle. Updates, single deletes and searches match rows on conversationId. Queries map
 * cursors through getCursorList or getCursorConversationIdList, both of which drop the reserved id
 * "Ixvivex_MultiTarget".
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.utils.LogUtils;

public class ConversationTbManager {
    public final static String TAG = "ConversationTbManager";
    /**
     * Source of the database handles for the non-Op methods; when it is null, helperIsValide makes
     * those methods return false or null without touching any database.
     */
    private MsgDbHelper openHelper;

    public ConversationTbManager(MsgDbHelper openHelper) {
        this.openHelper = openHelper;
    }

    /**
     * Each method that uses openHelper calls this first; it only logs and returns false when no
     * helper was passed to the constructor.
     */
    private boolean helperIsValide() {
        if (openHelper == null) {
            LogUtils.logi(TAG, "helperIsValide openHelper == null ");
            return false;
        }

        return true;
    }

    /**
     * Inserts the row built by createContentValue and then closes through the helper; returns
     * false when there is no open writable database or when insert reports -1, which
     * SQLiteDatabase.insert returns on error.
     */
    public boolean addConversation(KConversation conversation) {
        if (!helperIsValide())
            return false;

        long insert = -1;
        SQLiteDatabase writableDb = openHelper.getWritableDb();
        if (writableDb == null) {
            return false;
        } else if (writableDb.isOpen() == false) {
            return false;
        }

        ContentValues cv = createContentValue(conversation);

        insert = writableDb.insert("conversation", null, cv);
        LogUtils.fileLogd(TAG, "addConversation insert: " + insert + "   conversation:" + conversation);
        StoreHelper.printTableAll(writableDb, "conversation");
        // Only the non-Op methods close; the Op variants leave the handle open for the caller's
        // further work.
        openHelper.closeDb();

        return insert == -1 ? false : true;
    }

    /**
     * Same insert as addConversation, but on a database the caller opened and is responsible for
     * closing.
     */
    public boolean addConversationOp(SQLiteDatabase db, KConversation conversation) {
        if (db == null) {
            return false;
        } else if (db.isOpen() == false) {
            return false;
        }

        long insert = -1;
        ContentValues cv = createContentValue(conversation);

        insert = db.insert("conversation", null, cv);
        LogUtils.fileLogd(TAG, "addConversationOp insert: " + insert + "   conversation:" + conversation);

        return insert == -1 ? false : true;
    }

    /**
     * Returns true once the delete has run, even when no row matched; false only when the helper
     * or an open writable database is missing.
     */
    public boolean deleteConversation(String conversationID) {
        if (!helperIsValide())
            return false;

        SQLiteDatabase writableDb = openHelper.getWritableDb();
        if (writableDb == null) {
            return false;
        } else if (writableDb.isOpen() == false) {
            return false;
        }

        int delete = 0;
        String whereClause = "conversationId=?";
        // Appending "" turns a null id into the text "null", so the argument array never holds a
        // null value.
        String[] whereArgs = {conversationID + ""};
        delete = writableDb.delete("conversation", whereClause, whereArgs);
        Log.i(TAG, "deleteConversation delete: " + delete);
        StoreHelper.printTableAll(writableDb, "conversation");
        openHelper.closeDb();

        return true;
    }

    public boolean deleteConversationOp(SQLiteDatabase db, String conversationID) {
        if (db == null) {
            return false;
        } else if (db.isOpen() == false) {
            return false;
        }
        int delete = 0;
        String whereClause = "conversationId=?";
        String[] whereArgs = {conversationID + ""};
        delete = db.delete("conversation", whereClause, whereArgs);
        Log.i(TAG, "deleteConversationOp delete: " + delete);
        return true;
    }

    /**
     * A null where clause removes every row of the table; db stays open.
     */
    public boolean deleteAllConversations(SQLiteDatabase db) {
        if (db == null) {
            return false;
        } else if (db.isOpen() == false) {
            return false;
        }

        int delete = db.delete("conversation", null, null);
        Log.i(TAG, "deleteAllConversations delete: " + delete);
        return true;
    }

    /**
     * Overwrites isTop, lastMsgAutoId, lastReadMsgAutoId and draft of the matching row; true only
     * if at least one row changed, so a missing row gives false and nothing is inserted.
     */
    public boolean updateConversation(KConversation conversation) {
        if (!helperIsValide())
            return false;

        long update = -1;
        SQLiteDatabase writableDb = openHelper.getWritableDb();
        if (writableDb == null) {
            return false;
        } else if (writableDb.isOpen() == false) {
            return false;
        }

        ContentValues cv = createUpdateContentValue(conversation);

        update = writableDb.update("conversation", cv, "conversationId=?", new String[]{conversation.getConversationId()});
        Log.i(TAG, "updateConversation update: " + update);
        StoreHelper.printTableAll(writableDb, "conversation");
        openHelper.closeDb();

        return update > 0 ? true : false;
    }

    public boolean updateConversationOp(SQLiteDatabase db, KConversation conversation) {
        if (db == null) {
            return false;
        } else if (db.isOpen() == false) {
            return false;
        }
        long update = db.update("conversation", createUpdateContentValue(conversation), "conversationId=?", new String[]{conversation.getConversationId()});
        Log.i(TAG, "updateConversationOp update: " + update);
        return update > 0 ? true : false;
    }

    /**
     * Writes whatever columns cv holds, for example a ContentValues from createUpdateTimeStampCV,
     * through the private Op overload, then closes.
     */
    public boolean updateConversation(String conversationID, ContentValues cv) {
        if (!helperIsValide())
            return false;

        SQLiteDatabase writableDb = openHelper.getWritableDb();
        if (writableDb == null) {
            return false;
        } else if (writableDb.isOpen() == false) {
            return false;
        }

        long update = updateConversationOp(writableDb, conversationID, cv);
        StoreHelper.printTableAll(writableDb, "conversation");
        openHelper.closeDb();

        return update > 0 ? true : false;
    }

    /**
     * Returns the updated row count, with 0 also covering a missing or closed database;
     * updateOrAndDraft reads 0 as "no row with this id yet".
     */
    private long updateConversationOp(SQLiteDatabase db, String conversationID, ContentValues cv) {
        if (db == null) {
            return 0;
        } else if (db.isOpen() == false) {
            return 0;
        }
        long update = db.update("conversation", cv, "conversationId=?", new String[]{conversationID});
        Log.i(TAG, "updateConversation update2: " + update);
        return update;
    }

    /**
     * Updates the draft of a conversation; when no row was updated and the draft
     * is not empty, a new conversation holding the draft is inserted.
     */
    public boolean updateOrAndDraft(String conversationId, int conversationType, String draft) {
        if (!helperIsValide())
            return false;
        SQLiteDatabase db = openHelper.getWritableDb();

        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        LogUtils.fileLogd(TAG, "updateOrAndDraft conversationId: " + conversationId);

        // A count of 0 means no row has this id; with an empty or null draft nothing is then
        // inserted, so clearing the draft of an unknown conversation leaves the table unchanged.
        long update = updateConversationOp(db, conversationId, createUpdateDraftCV(draft));
        if (update == 0) {
            if (!TextUtils.isEmpty(draft)) {
                LogUtils.fileLogd(TAG, "updateOrAndDraft--if-- conversationId: " + conversationId);
                KConversation conversation = new KConversation(conversationId, conversationType);
                conversation.setDraft(draft);
                // The insert result is not checked, so the method still returns true when the
                // insert fails.
                addConversationOp(db, conversation);
            }
        }
        StoreHelper.printTableAll(db, "conversation");
        openHelper.closeDb();
        return true;
    }

    /**
     * Returns null when no usable database exists and an empty list when the table has no visible
     * rows; no ORDER BY is given, so rows keep the query's natural order.
     */
    public List<KConversation> getAllConversation() {
        if (!helperIsValide())
            return null;

        SQLiteDatabase readableDb = openHelper.getReadableDb();
        if (readableDb == null) {
            return null;
        } else if (readableDb.isOpen() == false) {
            return null;
        }
        List<KConversation> cursorList = getAllConversationOp(readableDb);
        openHelper.closeDb();
        return cursorList;
    }

    public List<String> getAllConversationIdByType(int type) {
        if (!helperIsValide())
            return null;

        SQLiteDatabase readableDb = openHelper.getReadableDb();
        if (readableDb == null) {
            return null;
        } else if (readableDb.isOpen() == false) {
            return null;
        }
        List<String> cursorList = getAllConversationByTypeOp(readableDb, type);
        openHelper.closeDb();
        return cursorList;
    }

    public List<KConversation> getAllConversationOp(SQLiteDatabase db) {
        if (db == null) {
            return null;
        } else if (db.isOpen() == false) {
            return null;
        }

        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        // Null columns select every column, which getCursorContent needs to read all its fields.
        Cursor cursor = db.query("conversation", null, selection, selectionArgs, groupBy, having, orderBy);
        Log.i(TAG, "getAllConversationOp query: " + cursor);
        List<KConversation> cursorList = getCursorList(cursor);
        StoreHelper.printCursor(cursor);
        // getCursorList leaves the cursor open, so it is closed here; db itself stays open.
        cursor.close();
        return cursorList;
    }

    /**
     * Returns the ids of conversations of the given type. The reserved id "Ixvivex_MultiTarget" is
     * left out.
     */
    public List<String> getAllConversationByTypeOp(SQLiteDatabase db, int type) {
        if (db == null) {
            return null;
        } else if (db.isOpen() == false) {
            return null;
        }

        String[] columns = {"conversationId"};
        String selection = "conversationType" + "=?";
        // The int type is bound as its decimal text, e.g. 2 is passed as "2".
        String[] selectionArgs = {type + ""};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = db.query("conversation", columns, selection, selectionArgs, groupBy, having, orderBy);
        Log.i(TAG, "getAllConversationByTypeOp query: " + cursor);
        List<String> cursorList = getCursorConversationIdList(cursor);
        Log.i(TAG, "getAllConversationByTypeOp cursorList: " + cursorList.size());
        StoreHelper.printCursor(cursor);
        cursor.close();
        return cursorList;
    }

    /**
     * Looks up one row with LIMIT 1, closes cursor and database, and returns null when nothing
     * matches, when the id is the reserved one, or when no database is available.
     */
    public KConversation searchConversation(String conversationId) {
        if (!helperIsValide())
            return null;

        SQLiteDatabase readableDb = openHelper.getReadableDb();
        if (readableDb == null) {
            return null;
        } else if (readableDb.isOpen() == false) {
            return null;
        }

        String[] columns = null;
        String selection = "conversationId" + "=?";
        String[] selectionArgs = new String[]{conversationId};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = "1";
        Cursor cursor = readableDb.query("conversation", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        Log.i(TAG, "searchConversation query: " + cursor + "  conversationId:" + conversationId);

        List<KConversation> cursorList = getCursorList(cursor);
        StoreHelper.printCursor(cursor);
        cursor.close();
        openHelper.closeDb();
        if (cursorList != null && cursorList.size() > 0) {
            return cursorList.get(0);
        }
        return null;
    }

    /**
     * Same lookup as searchConversation without closing db.
     */
    public KConversation searchConversationOp(SQLiteDatabase db, String conversationId) {
        if (db == null) {
            return null;
        } else if (db.isOpen() == false) {
            return null;
        }

        String[] columns = null;
        String selection = "conversationId" + "=?";
        String[] selectionArgs = new String[]{conversationId};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = "1";

        Cursor cursor = db.query("conversation", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        List<KConversation> cursorList = getCursorList(cursor);
        // getCursorList never returns null, so size() here cannot fail on a null list.
        Log.i(TAG, "searchConversationOp query: " + cursorList.size() + "  conversationId:" + conversationId);
        cursor.close();
        if (cursorList != null && cursorList.size() > 0) {
            return cursorList.get(0);
        }
        return null;
    }

    /**
     * Converts every row and skips rows that map to null, such as the "Ixvivex_MultiTarget" id. An
     * exception stops the loop and the rows gathered so far are returned, so the list can be
     * partial. The cursor is not closed here; callers close it.
     */
    public List<KConversation> getCursorList(Cursor cursor) {
        List<KConversation> cursorList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                KConversation conversation = getCursorContent(cursor);
                if (conversation != null) {
                    cursorList.add(conversation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        return cursorList;
    }

    /**
     * Collects the non-null conversationId values and drops the reserved id; needs a cursor with a
     * conversationId column, as in getAllConversationByTypeOp's one-column query. An exception
     * ends the loop with a partial list, and the cursor stays open for the caller.
     */
    public List<String> getCursorConversationIdList(Cursor cursor) {
        List<String> cursorList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String conversationId = getCursorContent(cursor, "conversationId");
                if (conversationId != null && !"Ixvivex_MultiTarget".equals(conversationId)) {
                    cursorList.add(conversationId);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        return cursorList;
    }

    /**
     * Builds the full row for inserts; lastMsgAutoId starts at 0 and lastMsgTimeStamp is left out
     * of the values.
     */
    public ContentValues createContentValue(KConversation conversation) {
        ContentValues cv = new ContentValues();

        cv.put("conversationId", conversation.getConversationId());
        cv.put("conversationType", conversation.getConversationType());
        cv.put("isTop", conversation.isTop());
        cv.put("lastMsgAutoId", 0);
        cv.put("lastReadMsgAutoId", conversation.getLastReadMsgAutoId());
        cv.put("draft", conversation.getDraft());

        return cv;
    }

    /**
     * conversationId and conversationType are left out, so an update never changes the key or type
     * of a row; isTop is converted with StoreHelper.boolean2dbInt and lastMsgAutoId is reset to 0.
     */
    public ContentValues createUpdateContentValue(KConversation conversation) {
        ContentValues cv = new ContentValues();

        cv.put("isTop", StoreHelper.boolean2dbInt(conversation.isTop()));
        cv.put("lastMsgAutoId", 0);
        cv.put("lastReadMsgAutoId", conversation.getLastReadMsgAutoId());
        cv.put("draft", conversation.getDraft());

        return cv;
    }

    public ContentValues createUpdateDraftCV(String draft) {
        ContentValues cv = new ContentValues();
        cv.put("draft", draft);
        return cv;
    }

    /**
     * Holds only lastMsgTimeStamp, for use with updateConversation(String, ContentValues).
     */
    public ContentValues createUpdateTimeStampCV(long timeStamp) {
        ContentValues cv = new ContentValues();
        cv.put("lastMsgTimeStamp", timeStamp);
        return cv;
    }

    /**
     * Maps the current row to a KConversation. Returns null when the cursor is empty or the row
     * holds the reserved "Ixvivex_MultiTarget" id. The cursor must include every column read below,
     * as the all-column queries in this class do.
     */
    public KConversation getCursorContent(Cursor cursor) {
        if (cursor.getCount() == 0) {
            return null;
        }

        String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
        // A null conversationId would throw here, and getCursorList catches that and stops reading
        // further rows.
        if (conversationId.equals("Ixvivex_MultiTarget"))
            return null;
        int conversationType = cursor.getInt(cursor.getColumnIndex("conversationType"));
        int istop = cursor.getInt(cursor.getColumnIndex("isTop"));
        long lastReadMsgAutoId = cursor.getLong(cursor.getColumnIndex("lastReadMsgAutoId"));
        long lastMsgTimeStamp = cursor.getLong(cursor.getColumnIndex("lastMsgTimeStamp"));
        String draft = cursor.getString(cursor.getColumnIndex("draft"));

        KConversation conversation = new KConversation(conversationId, conversationType, StoreHelper.dbInt2Boolean(istop), lastReadMsgAutoId, lastMsgTimeStamp, draft);

        return conversation;
    }

    /**
     * Reads one column of the current row as text; returns null for an empty cursor.
     */
    public String getCursorContent(Cursor cursor, String name) {
        if (cursor.getCount() == 0) {
            return null;
        }
        String content = cursor.getString(cursor.getColumnIndex(name));

        return content;
    }

}
