/*
 * Reads and writes chat messages in two WCDB SQLite tables, "message" and "cmdMessage", and
 * converts rows to KMessage objects and back. Methods without the Op suffix fetch a database from
 * the shared MsgDbHelper, run their statements and call closeDb on their normal path. The *Op
 * methods work on a database passed in by the caller, who owns opening, closing and any
 * transaction around them. Inserts choose the table by msgType, where 7 means cmdMessage, while
 * reads and deletes by conversation choose it by conversation id. Every message-returning query
 * goes through getCursorList and getCursorMessage, and paging queries order by the autoId column.
 */
package ixvivex.com.kimsdk.storage;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.utils.LogUtils;

/**
 * Like a DAO layer. The *Op methods do not manage transactions;
 * 注意：*Op 方法的数据库事务需要外部保证。
 */
public class MsgTbManager {

    /**
     * Log tag taken from the simple class name, shared by every log line written here.
     */
    public static final String TAG = MsgTbManager.class.getSimpleName();
    /**
     * Set once by the constructor and used by every method that opens its own database; the *Op
     * methods never touch it.
     */
    private MsgDbHelper openHelper;

    /**
     * A null helper is accepted here; each helper-based method then returns its failure value
     * through helperIsValide instead of throwing.
     */
    public MsgTbManager(MsgDbHelper helper){
        this.openHelper = helper;
    }

    /**
     * Guard run first by the helper-based methods. It logs and reports false when no helper was
     * supplied, so those methods return -1, false or null without opening anything.
     */
    private boolean helperIsValide(){
        if(openHelper == null){
            LogUtils.logi(TAG, "helperIsValide openHelper == null ");
            return false;
        }
        return true;
    }

    /**
     * Inserts one message into the table chosen by its msgType and returns the new row id, or -1
     * when the helper or database is unavailable. The early -1 returns happen before closeDb.
     */
    public long addMsg(KMessage kMessage){
        if(!helperIsValide()){
            return -1;
        }

        SQLiteDatabase db = openHelper.getWritableDb();
        if(db == null) return -1;
        if(!db.isOpen()){
            return -1;
        }

        ContentValues contentValues = createContentValue(kMessage);
        // autoId is not among the values put by createContentValue, so the table assigns it. The
        // returned row id is the insert's own result.
        long insert = db.insert(getTableName(kMessage.msgType()), null, contentValues);
        LogUtils.fileLogd(TAG, "addMsg insert: " + insert);
        // The table dump runs before closeDb because it needs the database still open.
        StoreHelper.printTableAll(db, getTableName(kMessage.msgType()));
        openHelper.closeDb();
        return insert;
    }

    /**
     * Same insert as addMsg but on the caller's database, with no closeDb and no table dump, so it
     * can be grouped with other *Op calls in one outer transaction.
     */
    public long addMsgOp(SQLiteDatabase db, KMessage kMessage){
        if (db == null) return -1;
        if(!db.isOpen()){
            return -1;
        }

        ContentValues contentValues = createContentValue(kMessage);
        long insert = db.insert(getTableName(kMessage.msgType()), null, contentValues);
        LogUtils.fileLogd(TAG, "addMsgOp insert: " + insert);
        return insert;
    }

    /**
     * Routing by conversation: only the exact id "IxvivexSystem0007" goes to cmdMessage, and every
     * other id, null included, goes to message. Inserts route by msgType instead, so reads by
     * conversation find a row only where both rules agree.
     */
    public String getTableName(String conversationId) {
        // equals is called on the literal, so a null conversationId compares false and routes to
        // "message" instead of throwing.
        if (!"KuliaoSystem0007".equals(conversationId)) {
            return "message";
        }else{
            return "cmdMessage";
        }
    }

    /**
     * Batch insert inside one transaction: either every row commits or, when an exception escapes,
     * none do. It returns false for a null or empty list, after closing the database.
     */
    public boolean addMsg(List<KMessage> messages){
        if(!helperIsValide()){
            return false;
        }

        SQLiteDatabase db = openHelper.getWritableDb();
        if(db == null) return false;
        if(!db.isOpen()){
            return false;
        }

        if(messages == null || messages.isEmpty()){
            openHelper.closeDb();
            return false;
        }

        db.beginTransaction();

        // The table comes from the first message only, so a mixed list puts every row in that
        // table. For example, a first message of type 7 sends the whole batch to cmdMessage.
        String tableName = getTableName(messages.get(0).msgType());
        try {
            for(KMessage msg : messages){
                ContentValues contentValues = createContentValue(msg);
                // The insert result is not checked, so a row that fails without throwing does not
                // fail the batch.
                db.insert(tableName, null, contentValues);
            }

            // Marks the transaction for commit; endTransaction in the finally block then commits.
            // Without this call the rows would be rolled back.
            db.setTransactionSuccessful();
        }catch (Exception e){
            LogUtils.fileLogd(TAG, "addMsg error: " + e.getMessage());
            e.printStackTrace();
            // This return still runs the finally block. endTransaction there rolls back, because
            // the success flag was never set.
            return false;
        }finally {
            // endTransaction is only attempted while the database is still open. The table dump
            // and closeDb follow in every case.
            if(db.isOpen()){
                db.endTransaction();
            }
            StoreHelper.printTableAll(db, tableName);
            openHelper.closeDb();
        }

        return true;
    }

    /**
     * Deletes by msgId in the table picked by msgType. It returns true whenever the delete ran,
     * even if no row matched.
     */
    public boolean deleteMsgById(long msgId, int msgType){

        if (!helperIsValide()) {
            return false;
        }

        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) {
            return false;
        }

        // The id is bound as its decimal string, for example 42 becomes "42".
        int delete = db.delete(getTableName(msgType), "msgId=?", new String[]{msgId + ""});

        LogUtils.fileLogd(TAG, "deleteMsg delete: " + delete);

        StoreHelper.printTableAll(db, getTableName(msgType));
        openHelper.closeDb();

        return true;
    }

    /**
     * Turns the long ids into decimal strings and delegates to deleteMsgs. A null or empty array
     * is treated as success without opening the database.
     */
    public boolean deleteMsgByIds(int msgType, long... msgIds) {

        if (msgIds==null) {
            return true;
        }

        if (msgIds.length == 0) {
            return true;
        }

        String[] msgIdsStr = new String[msgIds.length];
        for (int i = 0; i < msgIds.length; i++) {
            msgIdsStr[i] = msgIds[i] + "";
        }

        return deleteMsgs(msgIdsStr, msgType);
    }

    /**
     * Deletes the given messages by msgId. The table comes from the first message's msgType, so
     * every id is looked up in that one table.
     */
    public boolean deleteMsgs(List<KMessage> msgs){

        if (msgs==null) {
            return true;
        }

        if (msgs.isEmpty()) {
            return true;
        }

        String[] msgIds = new String[msgs.size()];
        int msgType = msgs.get(0).msgType();

        for (int i = 0; i < msgs.size(); i++) {
            msgIds[i] = msgs.get(i).msgId() + "";
        }

        return deleteMsgs(msgIds, msgType);
    }

    /**
     * The empty check comes before the helper check, so an empty id array reports true even when
     * no helper exists.
     */
    public boolean deleteMsgs(String[] msgIds, int msgType){
        if(msgIds == null || msgIds.length == 0){
            return true;
        }

        if(!helperIsValide()){
            return false;
        }

        SQLiteDatabase db = openHelper.getWritableDb();
        if(db == null) return false;
        if(!db.isOpen()){
            return false;
        }

        // createSqlPlaceHolder builds an IN list sized to msgIds.length, and the ids themselves
        // are bound as arguments rather than written into the SQL.
        int delete = db.delete(getTableName(msgType), "msgId in " + StoreHelper.createSqlPlaceHolder(msgIds.length), msgIds);

        LogUtils.fileLogd(TAG, "deleteMsg delete: " + delete);

        StoreHelper.printTableAll(db, getTableName(msgType));
        openHelper.closeDb();

        return true;
    }

    /**
     * Removes every row of one conversation from the table its id routes to, and returns true
     * whenever the delete ran.
     */
    public boolean deleteMsgByConversation(String conversationId){

        if (!helperIsValide()) {
            return false;
        }

        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) {
            return false;
        }

        // The table is chosen by conversationId, so "IxvivexSystem0007" is cleared from cmdMessage
        // only.
        int delete = db.delete(getTableName(conversationId), "conversationId=?", new String[]{conversationId});
        LogUtils.fileLogd(TAG, "deleteMsgByConversation delete: " + delete);

        StoreHelper.printTableAll(db, getTableName(conversationId));
        openHelper.closeDb();

        return true;
    }

    /**
     * Deletes from cmdMessage with a caller-built where clause and arguments. A null where clause
     * removes every row, following the SQLite delete contract. No table dump is printed here.
     */
    public boolean deleteCmdMsg(String where, String[] whereArgs) {

        if (!helperIsValide()) {
            return false;
        }

        SQLiteDatabase db = openHelper.getWritableDb();
        if (db == null) return false;
        if (!db.isOpen()) {
            return false;
        }

        int delete = db.delete("cmdMessage", where, whereArgs);
        LogUtils.fileLogd(TAG, "deleteCmdMsg delete: " + delete);

        openHelper.closeDb();

        return true;
    }

    /**
     * Conversation delete on the caller's database; the caller closes the database and manages the
     * transaction.
     */
    public boolean deleteMsgByConversationOp(SQLiteDatabase db, String conversationId){
        if (db == null) return false;
        if (!db.isOpen()) {
            return false;
        }

        int delete = db.delete(getTableName(conversationId), "conversationId=?", new String[]{conversationId});
        LogUtils.fileLogd(TAG, "deleteMsgByConversationOp delete: " + delete);

        return true;
    }

    /**
     * Clears the whole "message" table on the caller's database.
     */
    public boolean deleteAllChatMsgsOp(SQLiteDatabase db) {
        return deleteAllMsgsOp(db, "message");
    }

    /**
     * Clears the whole "cmdMessage" table on the caller's database.
     */
    public boolean deleteAllCmdMsgsOp(SQLiteDatabase db) {
        return deleteAllMsgsOp(db, "cmdMessage");
    }

    /**
     * The null where clause passed below makes the delete remove every row. The result is true
     * once the delete ran, whatever the count.
     */
    private boolean deleteAllMsgsOp(SQLiteDatabase db, String tableName){

        if (db == null) return false;
        if (!db.isOpen()) {
            return false;
        }

        int delete = db.delete(tableName, null, null);

        LogUtils.fileLogd(TAG, "deleteAllMsgsOp delete: " + delete + "  table:" + tableName);

        return true;
    }

    // 更新消息状态
    public boolean updateMsgByMsgId(long msgId, int msgType, ContentValues contentValues){

        if(!helperIsValide()){
            return false;
        }

        SQLiteDatabase db = openHelper.getWritableDb();
        if(db == null) return false;
        if(!db.isOpen()){
            return false;
        }

        // The caller supplies the column values. The result is true only when at least one row
        // changed, unlike the delete methods, which report true regardless.
        int update = db.update(getTableName(msgType), contentValues, "msgId=?", new String[]{msgId+""});
        LogUtils.fileLogd(TAG, "updateMsgByMsgId update: " + update);

        StoreHelper.printTableAll(db, getTableName(msgType));
        openHelper.closeDb();

        return update > 0;
    }

    // 更新消息状态
    public boolean updateMsgByMsgId(long msgId, KMessage kMessage){

        if(!helperIsValide()){
            return false;
        }

        SQLiteDatabase db = openHelper.getWritableDb();
        if(db == null) return false;
        if(!db.isOpen()){
            return false;
        }

        // The row is matched by the msgId argument, but the values also write kMessage.msgId(), so
        // the stored msgId becomes the message's own id. Columns outside createUpdateContentValue,
        // such as sender and conversation, keep their stored values.
        ContentValues contentValues = createUpdateContentValue(kMessage);
        long update = db.update(getTableName(kMessage.msgType()), contentValues, "msgId=?", new String[]{msgId+""});
        LogUtils.fileLogd(TAG, "updateMsgByMsgId updateMsgByMsgId: " + update);

        StoreHelper.printTableAll(db, getTableName(kMessage.msgType()));
        openHelper.closeDb();

        return update > 0;
    }

    // 更新消息状态
    public boolean updateMsgByMsgIdOp(SQLiteDatabase db, long msgId, KMessage kMessage){

        if(db == null) return false;
        if(!db.isOpen()){
            return false;
        }

        // Same update as updateMsgByMsgId(long, KMessage), on the caller's database and without a
        // table dump.
        ContentValues contentValues = createUpdateContentValue(kMessage);
        long update = db.update(getTableName(kMessage.msgType()), contentValues, "msgId=?", new String[]{msgId+""});
        LogUtils.fileLogd(TAG, "updateMsgByMsgIdOp updateMsgByMsgId: " + update);

        return update > 0;
    }

    // 更新消息状态
    public boolean updateMsgByAutoId(long autoId, KMessage kMessage){

        if(!helperIsValide()){
            return false;
        }

        SQLiteDatabase db = openHelper.getWritableDb();
        if(db == null) return false;
        if(!db.isOpen()){
            return false;
        }

        ContentValues contentValues = createUpdateContentValue(kMessage);
        // autoId is the table-assigned row key, so this targets one exact row even when msgId
        // values repeat.
        long update = db.update(getTableName(kMessage.msgType()), contentValues, "autoId=?", new String[]{autoId+""});
        LogUtils.fileLogd(TAG, "updateMsgByMsgId updateMsgByMsgId: " + update);

        StoreHelper.printTableAll(db, getTableName(kMessage.msgType()));
        openHelper.closeDb();

        return update > 0;
    }

    // 更新消息状态
    public boolean updateMsgByAutoIdOp(SQLiteDatabase db, long autoId, KMessage kMessage){

        if(db == null) return false;
        if(!db.isOpen()){
            return false;
        }

        LogUtils.logi(TAG, "updateMsgByAutoIdOp kMessage:  " + kMessage);

        // Same autoId-keyed update on the caller's database. The result is true only if a row
        // changed.
        ContentValues contentValues = createUpdateContentValue(kMessage);
        long update = db.update(getTableName(kMessage.msgType()), contentValues, "autoId=?", new String[]{autoId+""});
        LogUtils.fileLogd(TAG, "updateMsgByAutoIdOp updateMsgByMsgId: " + update);

        return update > 0;
    }

    /**
     * Text search over chat messages. An empty or null key returns null, not an empty list, before
     * any database access.
     */
    public List<KMessage> searchMsgByKey(String searchText){

        if (TextUtils.isEmpty(searchText)) {
            return null;
        }

        if(!helperIsValide()){
            return null;
        }

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        // 只搜索聊天消息TEXT类型
        String select =  "msgKind=? and msgBody Like ? escape '/'";
        // The LIKE pattern requires the body to be exactly the JSON object holding msg_content,
        // with the escaped key anywhere inside its value. For example, the key "hi" becomes
        // {"msg_content":"%hi%"}. Only msgKind 1 rows in "message" are searched.
        Cursor query = db.query("message", null, select,
                new String[]{"1", "{\"msg_content\":\"%" + dealSearchKey(searchText) +"%\"}"}, null, null, null);

        List<KMessage> res = getCursorList(query);

        StoreHelper.printCursor(query);
        query.close();
        openHelper.closeDb();

        LogUtils.fileLogd(TAG, "searchMsgByKey Cursor.size: " + res.size() + "  searchText:" + searchText);

        if(searchText.contains("n")){
            List<KMessage> resList = new ArrayList<KMessage>();
            for(KMessage msg : res){
                String cotent = ((KTextMsgBody)msg.msgBody()).content();
                if(cotent.contains(searchText)){
                    resList.add(msg);
                }
            }

            LogUtils.fileLogd(TAG, "searchMsgByKey resList: " + resList.size());

            return resList;
        }

        return res;
    }

    /**
     * Returns the newest cmdMessage row of the conversation whose body ends with the given
     * cmdType, or null when none matches.
     */
    public KMessage searchMsgByCmdType(String conversationId, int cmdType){
        if(!helperIsValide()){
            return null;
        }

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        // 只搜索命令消息
        String select =  "conversationId=? and msgKind=? and msgBody Like ?";
        // The pattern has no escape clause, and the trailing "}" requires cmdType to be the body's
        // last key. For cmdType 3, the pattern {%"cmdType":3} matches {"a":1,"cmdType":3} but not
        // a body containing "cmdType":3,"b":2.
        Cursor query = db.query("cmdMessage", null, select,
                new String[]{conversationId, "7", "{%\"cmdType\":" + cmdType +"}"}, null, null, "autoId DESC", "1");

        List<KMessage> res = getCursorList(query);

        LogUtils.fileLogd(TAG, "searchMsgByKey Cursor: " + res.size());
        StoreHelper.printCursor(query);
        query.close();
        openHelper.closeDb();

        if(res != null && res.size() > 0){
            return res.get(0);
        }

        return null;
    }

    // 转义 LIKE 通配符，转义符为 '/'
    private String dealSearchKey(String searchText){
        LogUtils.fileLogd(TAG, "dealSearchKey: " + " searchText:" + searchText);
        // "/" is escaped first, so the slashes added by the later replacements are not doubled.
        // For example, 50%_off becomes 50/%/_off, matching the escape '/' clause in
        // searchMsgByKey.
        searchText = searchText.replace("/","//");
        searchText = searchText.replace("_","/_");
        searchText = searchText.replace("&","/&");
        searchText = searchText.replace("%","/%");

        return searchText;
    }

    /**
     * Pages backwards through a conversation. With maxMsgAutoId 0 or below it loads the newest
     * limitCount rows. Otherwise it loads rows below that autoId, or at it too when isContainMax
     * is set. The list comes back oldest first.
     */
    public List<KMessage> searchMsgByConversationId(String conversationId, long maxMsgAutoId, int limitCount, boolean isContainMax){
        LogUtils.fileLogd(TAG, "searchMsgByConversationId conversationId: " + conversationId + " maxMsgAutoId:" + maxMsgAutoId + "  limitCount:" + limitCount + " contains:" + isContainMax);
        if(!helperIsValide()) return null;

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        // 首次加载模式
        String select = "conversationId=?";
        String[] selectionArgs = new String[] {conversationId};

        // 正常加载模式
        if(maxMsgAutoId > 0) {
            // Only the mode's comparison changes; both branches bind the autoId bound first and
            // the conversation id second, matching the placeholder order.
            if(isContainMax) {
                select = "autoId <=? and conversationId=?";
                selectionArgs = new String[] {maxMsgAutoId + "", conversationId + ""};
            }else{
                select = "autoId <? and conversationId=?";
                selectionArgs = new String[] {maxMsgAutoId + "", conversationId + ""};
            }
        }

        // Sorting newest first with a limit picks the nearest limitCount rows. For example, with
        // autoIds 1 to 10, max 8, isContainMax false and limit 3, the query returns 7, 6, 5.
        Cursor query = db.query(getTableName(conversationId), null, select, selectionArgs, null, null, "autoId DESC", limitCount +"");

        List<KMessage> cursorMessage = getCursorList(query);
        // The reversal turns that page into 5, 6, 7, so callers receive oldest first.
        Collections.reverse(cursorMessage);

        LogUtils.fileLogd(TAG, "searchMsgByConversationId cursorList.size: " + cursorMessage.size());
        StoreHelper.printCursor(query);
        query.close();
        openHelper.closeDb();
        return cursorMessage;
    }

    /**
     * Returns rows above minMsgAutoId, or at it too if isContainMin, oldest first.
     */
    public List<KMessage> searchMsgByConversationIdAfter(String conversationId, long minMsgAutoId, int limitCount, boolean isContainMin){
        LogUtils.fileLogd(TAG, "searchMsgByConversationIdAfter conversationId: " + conversationId + " minMsgAutoId:" + minMsgAutoId + "  limitCount:" + limitCount + " contains:" + isContainMin);
        if(!helperIsValide()) return null;

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        // 正常加载模式
        String select = "autoId >? and conversationId=?";
        // With minMsgAutoId 5 and limit 3 over autoIds 1 to 10, the ascending query yields 6, 7,
        // 8, already oldest first. With isContainMin set it yields 5, 6, 7.
        String[] selectionArgs = new String[] {minMsgAutoId + "", conversationId + ""};
        if(isContainMin) {
            select = "autoId >=? and conversationId=?";
            selectionArgs = new String[] {minMsgAutoId + "", conversationId + ""};
        }

        Cursor query = db.query(getTableName(conversationId), null, select, selectionArgs, null, null, "autoId ASC", limitCount +"");

        List<KMessage> cursorMessage = getCursorList(query);

        LogUtils.fileLogd(TAG, "searchMsgByConversationIdAfter cursorList.size: " + cursorMessage.size());
        StoreHelper.printCursor(query);
        query.close();
        openHelper.closeDb();
        return cursorMessage;
    }

    /**
     * Pages one msgKind of a conversation around autoId. Backward mode returns rows below autoId
     * newest first and is not reversed. Forward mode returns rows above autoId with no ORDER BY,
     * so their order is whatever the database yields.
     */
    public List<KMessage> searchMsgByConversationId(String conversationId,int msgType , long autoId, int limitCount, boolean isOpAfter){
        if(!helperIsValide()) return null;

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        String orderBy = null;
        String select = "autoId <? and conversationId=? and msgKind=?";
        if(isOpAfter) {
            select = "autoId >? and conversationId=? and msgKind=?";
        }else{
            // The descending order is applied only in backward mode, so the limit keeps the rows
            // closest to autoId.
            orderBy = "autoId DESC";
        }

        Cursor query = db.query(getTableName(conversationId), null, select,
                new String[]{autoId + "", conversationId, msgType + ""}, null, null,  orderBy, limitCount +"");

        List<KMessage> cursorMessage = getCursorList(query);

        LogUtils.fileLogd(TAG, "searchMsgByConversationId " + " msgType Cursor: " + cursorMessage.size());
        StoreHelper.printCursor(query);
        query.close();
        openHelper.closeDb();
        return cursorMessage;
    }

    /**
     * Newest limitCount rows of the conversation, queried newest first and then reversed so the
     * list reads oldest first.
     */
    public List<KMessage> searchMsgByConversationId(String conversationId, int limitCount){
        if(!helperIsValide()) return null;

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        String select = "conversationId=?";
        Cursor query = db.query(getTableName(conversationId), null, select,
                new String[]{conversationId + ""}, null, null, "autoId DESC", limitCount +"");

        List<KMessage> cursorMessage = getCursorList(query);
        Collections.reverse(cursorMessage);

        LogUtils.fileLogd(TAG, "searchMsgByConversationId " + " Cursor: " + cursorMessage.size());
        StoreHelper.printCursor(query);
        query.close();
        openHelper.closeDb();
        return cursorMessage;
    }

    /**
     * Opens the database, delegates to searchMsgByMsgIdOp and closes the database afterwards.
     */
    public KMessage searchMsgByMsgId(long msgId, int msgType){

        if(!helperIsValide()) return null;

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        KMessage kMessage = searchMsgByMsgIdOp(db, msgId, msgType);

        openHelper.closeDb();
        return kMessage;
    }

    /**
     * When several rows share a msgId, the descending autoId order with limit 1 returns the most
     * recently inserted one. It returns null when none match.
     */
    public KMessage searchMsgByMsgIdOp(SQLiteDatabase db, long msgId, int msgType) {
        if (db == null) return null;
        if (!db.isOpen()) {
            return null;
        }

        Cursor query = db.query(getTableName(msgType), null, "msgId=?",
                new String[]{msgId + ""}, null, null, "autoId DESC", "1");

        List<KMessage> cursorMessage = getCursorList(query);

        LogUtils.fileLogd(TAG, "searchMsgByMsgIdOp Cursor: " + cursorMessage.size());
        StoreHelper.printCursor(query);
        query.close();

        if (cursorMessage != null && cursorMessage.size() > 0) {
            return cursorMessage.get(0);
        }

        return null;
    }

    /**
     * Looks up one row by autoId in the table picked by msgType. The ordering and limit are
     * redundant for a unique key but harmless.
     */
    public KMessage searchMsgByAutoId(long autoId, int msgType){
        if(!helperIsValide()) return null;

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        Cursor query = db.query(getTableName(msgType), null, "autoId=?",
                new String[]{autoId + ""}, null, null, "autoId DESC", "1");

        List<KMessage> cursorMessage = getCursorList(query);

        LogUtils.fileLogd(TAG, "searchMsgByAutoId Cursor: " + cursorMessage.size());
        StoreHelper.printCursor(query);
        query.close();
        openHelper.closeDb();

        if(cursorMessage != null && cursorMessage.size() > 0){
            return cursorMessage.get(0);
        }

        return null;
    }

    public KMessage searchMsgByRequestSeq(int msgType, long requestSeq){
        if(!helperIsValide()) return null;

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        // msgType selects both the table and the msgKind value, so the requestSeq match is
        // restricted to that kind. The newest match wins.
        Cursor query = db.query(getTableName(msgType), null, "msgKind=? and requestSeq=?",
                new String[]{msgType + "",requestSeq + ""}, null, null, "autoId DESC", "1");

        List<KMessage> cursorMessage = getCursorList(query);

        LogUtils.fileLogd(TAG, "searchMsgByAutoId Cursor: " + cursorMessage.size());
        StoreHelper.printCursor(query);
        query.close();
        openHelper.closeDb();

        if(cursorMessage != null && cursorMessage.size() > 0){
            return cursorMessage.get(0);
        }

        return null;
    }

    /**
     * Returns the timestamps of the earliest and latest message by sendTime, or null when the
     * conversation has no rows. Only the "message" table is read, whatever the conversation id.
     */
    public Pair<Long, Long> searchTimeRangeByConversationId(String conversationId){
        if(!helperIsValide()) return null;

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        String select = "conversationId=?";
        Cursor queryFirst = db.query("message", null, select,
                new String[]{conversationId}, null, null, "sendTime ASC", "1");

        Cursor queryLast = db.query("message", null, select,
                new String[]{conversationId}, null, null, "sendTime DESC", "1");

        // Both cursors are fully read and closed before closeDb, because the rows must be pulled
        // while the database is open.
        List<KMessage> cursorMessageFirst = getCursorList(queryFirst);
        queryFirst.close();
        List<KMessage> cursorMessageLast = getCursorList(queryLast);
        queryLast.close();

        openHelper.closeDb();

        if(cursorMessageFirst != null && cursorMessageFirst.size() > 0
                && cursorMessageLast!=null && cursorMessageLast.size() > 0){

            LogUtils.fileLogd(TAG, "getTimeRangeByConversationId " + "--Pair--");
            return  Pair.create(cursorMessageFirst.get(0).timeStamp(), cursorMessageLast.get(0).timeStamp());
        }
        return null;
    }

    /**
     * Reads messages with sendTime in the half-open range from startTime up to, but not including,
     * endTime. limitCount is passed straight through as the LIMIT text.
     */
    public List<KMessage> searchMsgByTimeConversationId(String conversationId, long startTime, long endTime, String limitCount, boolean isAsc, boolean needAsc){
        if(!helperIsValide()) return null;

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        String order = "ASC";
        if(!isAsc){
            order = "DESC";
        }
        String select = "conversationId=? and sendTime>=? and sendTime<?";
        Cursor query = db.query("message", null, select,
                new String[]{conversationId, startTime + "", endTime+""}, null, null, "sendTime "+order, limitCount);

        List<KMessage> cursorMessage = getCursorList(query);
        LogUtils.fileLogd(TAG, "searchMsgByTimeConversationId Cursor: " + cursorMessage.size());

        // The reversal applies only to a descending query with needAsc set. That way the newest N
        // rows in the window can be returned oldest first, for example 30, 20, 10 becomes 10, 20,
        // 30.
        if(!isAsc && needAsc){
            Collections.reverse(cursorMessage);
        }
        query.close();
        openHelper.closeDb();
        return cursorMessage;
    }

    /**
     * Returns 0 without touching the database when both bounds are equal, and -1 when the helper
     * or database is unavailable. Otherwise it returns the unread count from unreadMsgCountOp.
     */
    public long unreadMsgCount(String conversationId, long minAutoId, long maxAutoId) {

        if (minAutoId == maxAutoId) {
            return 0;
        }

        if (!helperIsValide()) return -1;

        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return -1;
        if (!db.isOpen()) {
            return -1;
        }

        long numEntries = unreadMsgCountOp(db, conversationId, minAutoId, maxAutoId);
        LogUtils.fileLogd(TAG, "unreadMsgCount numEntries: " + numEntries);

        openHelper.closeDb();

        return numEntries;
    }

    public boolean updateAllMsgAsRead(String conversationId, long minAutoId, long maxAutoId) {

        // Equal bounds mean an empty range, so this reports success without opening the database.
        if (minAutoId == maxAutoId) {
            return true;
        }

        if (!helperIsValide()) return false;

        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return false;
        if (!db.isOpen()) {
            return false;
        }

        boolean updateRead = updateMsgAsReadOp(db, conversationId, minAutoId, maxAutoId);
        LogUtils.fileLogd(TAG, "updateMsgAsRead updateMsgAsRead: " + updateRead);

        openHelper.closeDb();

        return updateRead;

    }

    /**
     * Marks every unread row of the conversation from minAutoId upward as read, with no upper
     * bound.
     */
    public boolean updateAllMsgAsRead(String conversationId, long minAutoId) {

        if (!helperIsValide()) return false;

        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return false;
        if (!db.isOpen()) {
            return false;
        }

        boolean updateRead = updateMsgAsReadOp(db, conversationId, minAutoId);

        LogUtils.fileLogd(TAG, "updateMsgAsRead updateMsgAsRead: " + updateRead);

        openHelper.closeDb();

        return updateRead;

    }

    /**
     * Marks every row in "message" with autoId at or above msgAutoId as read, across all
     * conversations. The result is true once the update ran.
     */
    public boolean updateMsgAsRead(long msgAutoId){
        if (!helperIsValide()) return false;

        SQLiteDatabase db = openHelper.getReadableDb();
        if (db == null) return false;
        if (!db.isOpen()) {
            return false;
        }

        int update = db.update("message", createUpdateReadContentValue(), "autoId>=?",
                new String[]{msgAutoId + ""});

        LogUtils.fileLogd(TAG, "updateMsgAsRead update: " + update);

        openHelper.closeDb();
        return true;
    }

    /**
     * Sets isRead on the conversation's rows that are still unread (isRead 0) between the two
     * bounds. The result is true whenever the update ran, even when no row changed.
     */
    private boolean updateMsgAsReadOp(SQLiteDatabase db, String conversationId, long minAutoId, long maxAutoId) {
        if (db == null) return false;
        if (!db.isOpen()) {
            return false;
        }

        int update = db.update("message", createUpdateReadContentValue(),
                "autoId>=? and autoId <=? and isRead=? and conversationId=?",
                new String[]{maxAutoId + "", minAutoId + "", "0", conversationId});

        LogUtils.fileLogd(TAG, "updateMsgAsReadOp   update: " + update);

        return true;
    }

    /**
     * Open-ended form of the read update: unread rows of the conversation with autoId at or above
     * minAutoId.
     */
    private boolean updateMsgAsReadOp(SQLiteDatabase db, String conversationId, long minAutoId) {
        if (db == null) return false;
        if (!db.isOpen()) {
            return false;
        }

        int update = db.update("message", createUpdateReadContentValue(),
                "autoId>=? and isRead=? and conversationId=?",
                new String[]{minAutoId + "", "0", conversationId});

        LogUtils.fileLogd(TAG, "updateMsgAsReadOp   update: " + update);

        return true;
    }

    /**
     * Counts matching rows with queryNumEntries, so no message objects are built. The table is
     * routed by conversation id, while the read-marking methods always update "message".
     */
    public long unreadMsgCountOp(SQLiteDatabase db, String conversationId, long minAutoId, long maxAutoId) {

        if (minAutoId == maxAutoId) {
            return 0;
        }

        if (db == null) return -1;
        if (!db.isOpen()) {
            return -1;
        }

        long numEntries = DatabaseUtils.queryNumEntries(db, getTableName(conversationId), "autoId>=? and autoId <=? and isRead=? and conversationId=?",
                new String[]{maxAutoId + "", minAutoId + "", "0", conversationId});
        LogUtils.fileLogd(TAG, "unreadMsgCountOp numEntries: " + numEntries);

        return numEntries;

    }

    /**
     * Open-ended unread count from minAutoId upward. It has no equal-bounds shortcut, so it always
     * queries.
     */
    public long unreadMsgCountOp(SQLiteDatabase db, String conversationId, long minAutoId) {

        if (db == null) return -1;
        if (!db.isOpen()) {
            return -1;
        }

        long numEntries = DatabaseUtils.queryNumEntries(db, getTableName(conversationId), "autoId>=? and isRead=? and conversationId=?",
                new String[]{minAutoId + "", "0", conversationId});
        LogUtils.fileLogd(TAG, "unreadMsgCountOp numEntries: " + numEntries);

        return numEntries;

    }


    /**
     * Opens the database, delegates to lastMsgOp and closes the database afterwards.
     */
    public KMessage lastMsg(String conversationId, long autoId){
        if(!helperIsValide()) return null;

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }


        KMessage kMessage = lastMsgOp(db, conversationId, autoId);

        openHelper.closeDb();

        return kMessage;
    }

    /**
     * Returns the newest row of the conversation at or below autoId, or null when there is none.
     * For example, with autoIds 3, 7 and 12 and autoId 10, it returns row 7.
     */
    public KMessage lastMsgOp(SQLiteDatabase db, String conversationId, long autoId){

        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        Cursor query = db.query(getTableName(conversationId), null, "autoId<=? and conversationId=?",
                new String[]{autoId + "", conversationId}, null, null, "autoId DESC", "1");

        List<KMessage> cursorMessage = getCursorList(query);
        LogUtils.fileLogd(TAG, "lastMsgOp Cursor: " + cursorMessage.size());

        query.close();

        if(cursorMessage!=null && cursorMessage.size() > 0){
            LogUtils.fileLogd(TAG, "lastMsgOp KMessage: " + cursorMessage.get(0).toString());
            return cursorMessage.get(0);
        }

        return null;
    }


    /**
     * Newest row of the conversation with no autoId bound.
     */
    public KMessage lastMsgOp(SQLiteDatabase db, String conversationId){

        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        Cursor query = db.query(getTableName(conversationId), null, "conversationId=?",
                new String[]{conversationId}, null, null, "autoId DESC", "1");

        List<KMessage> cursorMessage = getCursorList(query);
        LogUtils.fileLogd(TAG, "lastMsgOp Cursor: " + cursorMessage.size());

        query.close();

        if(cursorMessage!=null && cursorMessage.size() > 0){
            LogUtils.fileLogd(TAG, "lastMsgOp KMessage: " + cursorMessage.get(0).toString());
            return cursorMessage.get(0);
        }

        return null;
    }


    /**
     * The "IxvivexSystem0007" conversation is never reported as mentioned, and the check runs
     * before the database is opened.
     */
    public boolean isMentioned(String conversationId, long minAutoId, long maxAutoId){

        if("KuliaoSystem0007".equals(conversationId)){
            return false;
        }

        if(!helperIsValide()){
            return false;
        }

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return false;
        if(!db.isOpen()){
            return false;
        }

        boolean b = isMentionedOp(db, conversationId, minAutoId, maxAutoId);

        openHelper.closeDb();

        return b;
    }


    /**
     * Loads the unread rows in range with direction value 2 and returns true at the first one
     * whose KMessage reports isMentioned. The check happens in memory because mention data lives
     * inside the stored message, not in a column queried here.
     */
    public boolean isMentionedOp(SQLiteDatabase db, String conversationId, long minAutoId, long maxAutoId){

        if(db == null) return false;
        if(!db.isOpen()){
            return false;
        }

        Cursor query = db.query("message", null, "autoId>=? and autoId <=? and isRead" +
                "=? and conversationId=? and direction=?",
                new String[]{maxAutoId+"", minAutoId + "", "0", conversationId, "2"}, null, null, null);

        List<KMessage> cursorMessage = getCursorList(query);
        LogUtils.fileLogd(TAG, "isMentioned Cursor: " + cursorMessage.size());

        query.close();

        if(cursorMessage!=null && cursorMessage.size() > 0){
          for(KMessage kMessage : cursorMessage){
              LogUtils.fileLogd(TAG, "isMentioned kMessage: " + kMessage.toString());
              if(kMessage.isMentioned()){
                  return true;
              }
          }
        }

        return false;
    }

    /**
     * Open-ended form of the mention check, covering unread rows from minAutoId upward.
     */
    public boolean isMentionedOp(SQLiteDatabase db, String conversationId, long minAutoId){

        if(db == null) return false;
        if(!db.isOpen()){
            return false;
        }

        Cursor query = db.query("message", null, "autoId>=? and isRead" +
                        "=? and conversationId=? and direction=?",
                new String[]{minAutoId + "", "0", conversationId, "2"}, null, null, null);

        List<KMessage> cursorMessage = getCursorList(query);
        LogUtils.fileLogd(TAG, "isMentioned Cursor: " + cursorMessage.size());

        query.close();

        if(cursorMessage!=null && cursorMessage.size() > 0){
            for(KMessage kMessage : cursorMessage){
                LogUtils.fileLogd(TAG, "isMentioned kMessage: " + kMessage.toString());
                if(kMessage.isMentioned()){
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * The "IxvivexSystem0007" conversation never has a draft.
     */
    public KMessage loadDraftMsg(String conversationId){

        if("KuliaoSystem0007".equals(conversationId)){
            return null;
        }

        if(!helperIsValide()){
            return null;
        }

        SQLiteDatabase db = openHelper.getReadableDb();
        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        // The database is closed only after loadDraftMsgOp has finished reading.
        KMessage kMessage = loadDraftMsgOp(db, conversationId);

        openHelper.closeDb();

        LogUtils.fileLogd(TAG, "loadDraftMsg draftMsg null 222");

        return kMessage;
    }

    /**
     * Only the single newest row with direction 1 and msgKind 1 is examined. It is returned when
     * it reports isDraft; otherwise the result is null, even if an older row is a draft.
     */
    public KMessage loadDraftMsgOp(SQLiteDatabase db, String conversationId) {

        if(db == null) return null;
        if(!db.isOpen()){
            return null;
        }

        Cursor query = db.query("message", null, "conversationId=? and " +
                        "direction=? and msgKind=?",
                new String[]{conversationId + "", "1", "1"}, null, null, "autoId DESC", "1");

        List<KMessage> cursorMessage = getCursorList(query);

        query.close();
        KMessage draftMsg = null;

        if(cursorMessage!=null && cursorMessage.size() > 0){
            KMessage kMessage = cursorMessage.get(0);
            if(kMessage.isDraft()) {
                LogUtils.fileLogd(TAG, "loadDraftMsg draftMsg: " + kMessage.toString());

                draftMsg = kMessage;
            }

            LogUtils.fileLogd(TAG, "loadDraftMsg draftMsg null 111");
        }

        return draftMsg;

    }


    /**
     * Values used by every read-marking update: isRead set to the stored form of true.
     */
    private ContentValues createUpdateReadContentValue() {
        ContentValues values = new ContentValues();
        values.put("isRead", StoreHelper.boolean2dbInt(true));
        return values;
    }

    /**
     * Full column set for inserts, excluding autoId, which the table assigns. It is static so it
     * can be built without a manager instance.
     */
    public static ContentValues createContentValue(KMessage kMessage){

        ContentValues values = new ContentValues();
        values.put("msgId", kMessage.msgId());
        values.put("msgKind", kMessage.msgType());
        values.put("senderId", kMessage.senderId());
        values.put("receiverId", kMessage.getReceiverId());
        values.put("batchGroupTarget", kMessage.getBatchReceiverStr());
        values.put("groupId", kMessage.getGroupId());
        values.put("conversationType", kMessage.conversationType());
        values.put("conversationId", kMessage.conversationId());
        values.put("direction", kMessage.direction());
        values.put("isRead", StoreHelper.boolean2dbInt(kMessage.isRead()));
        values.put("sendTime", kMessage.timeStamp());
        values.put("requestSeq", kMessage.getRequestSeq());
        values.put("msgBody", kMessage.getMsgBodyStr());
        values.put("attrs", kMessage.getAttrsStr());
        values.put("sendStatus", kMessage.sendStatus());
        LogUtils.logi(TAG, "createContentValue kMessage:  " + kMessage);

        return values;
    }

    /**
     * Partial column set for updates. Sender, receiver, group, conversation, direction and
     * requestSeq are left out, so an update never changes them.
     */
    public ContentValues createUpdateContentValue(KMessage kMessage){

        ContentValues values = new ContentValues();
        values.put("msgId", kMessage.msgId());
        values.put("msgKind", kMessage.msgType());
        values.put("isRead", StoreHelper.boolean2dbInt(kMessage.isRead()));
        values.put("sendTime", kMessage.timeStamp());
        values.put("msgBody", kMessage.getMsgBodyStr());
        values.put("attrs", kMessage.getAttrsStr());
        values.put("sendStatus", kMessage.sendStatus());

        return values;
    }

    /**
     * Walks the cursor from its current position to the end. If a row throws, the exception is
     * printed and the rows read so far are returned, so callers get a possibly shorter list rather
     * than an exception.
     */
    public List<KMessage> getCursorList(Cursor cursor){
        List<KMessage> res = new ArrayList<KMessage>();
        try {
            while (cursor.moveToNext()){
                res.add(getCursorMessage(cursor));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Builds a KMessage from the cursor's current row, reading each column by name. It returns
     * null only for an empty cursor, which getCursorList never passes because moveToNext has
     * already found a row.
     */
    public KMessage getCursorMessage(Cursor cursor){

        if(cursor.getCount() == 0){
            return null;
        }

        long autoId = cursor.getLong(cursor.getColumnIndex("autoId"));
        long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));

        int msgKind = cursor.getInt(cursor.getColumnIndex("msgKind"));

        long sendId = cursor.getLong(cursor.getColumnIndex("senderId"));
        String receiverId = cursor.getString(cursor.getColumnIndex("receiverId"));
        String batchIdTarget = cursor.getString(cursor.getColumnIndex("batchGroupTarget"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        int convType = cursor.getInt(cursor.getColumnIndex("conversationType"));
        String coverId = cursor.getString(cursor.getColumnIndex("conversationId"));

        int direction = cursor.getInt(cursor.getColumnIndex("direction"));

        int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
        long sendTime = cursor.getLong(cursor.getColumnIndex("sendTime"));

        long requestSeq = cursor.getLong(cursor.getColumnIndex("requestSeq"));
        String body = cursor.getString(cursor.getColumnIndex("msgBody"));
        String attrs = cursor.getString(cursor.getColumnIndex("attrs"));

        int status = cursor.getInt(cursor.getColumnIndex("sendStatus"));

        // The constructor takes the raw isRead int and the stored body and attrs strings, so
        // decoding back into objects happens inside KMessage.
        return  new KMessage(autoId, msgId, msgKind, sendId, receiverId, batchIdTarget, groupId, convType, coverId, direction,
                isRead, sendTime, requestSeq, status, body, attrs);
    }

    /**
     * Type 7 maps to "cmdMessage" and every other type to "message". This is the same kind that
     * searchMsgByCmdType queries as "7".
     */
    public String getTableName(int msgType) {
        if (msgType != 7) {
            return "message";
        } else {
            return "cmdMessage";
        }
    }
}
