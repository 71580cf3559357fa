/*
 * Keeps the message tables and the conversation table in step in the SDK's local WCDB store. Most
 * paired writes get the MsgDbHelper from DbManager, open a writable database and run the message
 * step and the conversation step inside one transaction. They end the transaction only while the
 * database is still open, close the helper, and only then, when asked and when the write worked,
 * refresh the conversation through KConversationManager. The Op methods take an already open
 * database and table managers and begin no transaction of their own, so the caller's transaction
 * decides commit or rollback. The rest wrap single-table deletes, handling of received recall
 * messages, and pattern-based deletion of command messages for group system messages.
 */
package ixvivex.com.kimsdk.external;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.external.conversation.KConversationManager;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KRecallMsgBody;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.storage.ConversationTbManager;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.MsgDbHelper;
import ixvivex.com.kimsdk.storage.MsgTbManager;
import ixvivex.com.kimsdk.storage.StoreHelper;
import ixvivex.com.kimsdk.storage.SystemMsgTbManager;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.JsonUtil;
import ixvivex.com.kimsdk.utils.LogUtils;

public class MsgAndRecentManager {
    public static final String TAG = "MsgAndRecentManager";

    /**
     * 消息表和回话表的操作原则
     * 方法名字含有Op字段： 一定有对应的同事操作消息表和回话表的数据库方法，且方法在一个事物里，结果要么都成功，要么都失败
     * 且只用传入用来操作的db对象
     */

    public static long addMsgAndAddOrUpdateConversation(KMessage msg, boolean isNeedNotifyUnreadCountChanged, boolean updateLastReadId) {
        // Passes false for ingoreIfRepeative, so the duplicate check is skipped and this overload
        // never returns -2.
        return addMsgAndAddOrUpdateConversation(msg, isNeedNotifyUnreadCountChanged, updateLastReadId, false);
    }

    /**
     * @param msg                         要插入msgtb并更新回话表的消息
     * @param isNeedNotifyUnreadCountChanged    是否需要通知kimmsgconmanager（上层）记录数变化
     * @param updateLastReadId            是否需要回话表更新Lastreadid（用于设置初始未读消息）
     * @param ingoreIfRepeative           若msg已入库就忽略，不入库不改变回话表信息
     * @return 插入msgdb的autoId，失败返回-1，已存在时返回-2
     */
    public static long addMsgAndAddOrUpdateConversation(KMessage msg,
                                                        boolean isNeedNotifyUnreadCountChanged,
                                                        boolean updateLastReadId,
                                                        boolean ingoreIfRepeative) {
        LogUtils.fileLogd(TAG, "addMsgAndAddOrUpdateConversation notify:" + isNeedNotifyUnreadCountChanged +
                "  updateLastReadId:" + updateLastReadId + "  msg:" + msg.toString());
        // Returns -1 before any database work when no helper is available, so no transaction is
        // opened and no notification is sent.
        MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
        if (msgDbHelper == null) {
            return -1;
        }
        // Fresh table managers bound to the same helper are built on each call, unlike the update
        // paths, which reuse DbManager's shared managers.
        MsgTbManager msgTbManager = new MsgTbManager(msgDbHelper);
        ConversationTbManager conversationTbManager = new ConversationTbManager(msgDbHelper);

        long resultAutoId = -1;

        SQLiteDatabase db = msgDbHelper.getWritableDb();
        if (db == null) {
            return -1;
        }
        if (!db.isOpen()) {
            return -1;
        }
        // The insert and the conversation update share one transaction. The Op throws when either
        // step fails, so setTransactionSuccessful is skipped and endTransaction rolls back both.
        db.beginTransaction();
        try {
            resultAutoId = addMsgAndAddOrUpdateConversationOp(db, msgTbManager, conversationTbManager, msg, isNeedNotifyUnreadCountChanged, updateLastReadId, ingoreIfRepeative);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes -1. The duplicate path returns -2 without throwing, so that
            // transaction commits with nothing written.
            resultAutoId = -1;
        } finally {
            // endTransaction is called only while the database is open. The table dumps and
            // closeDb below run on success and failure alike.
            if (db.isOpen()) {
                db.endTransaction();
            }
            StoreHelper.printTableAll(db, msgTbManager.getTableName(msg.msgType()));
            StoreHelper.printTableAll(db, "conversation");
            msgDbHelper.closeDb();
        }
        // Notifies only for a real insert. For example, a result of 57 with notify true refreshes
        // msg's conversation, while -1 or -2 sends nothing.
        if (isNeedNotifyUnreadCountChanged && resultAutoId != -1 && resultAutoId != -2) {
            notifyConversationChanged(msg.conversationId());
        }
        return resultAutoId;
    }

    /**
     * Must run inside a transaction opened by the caller. It returns the new autoId or -2 for a
     * duplicate, and it throws instead of returning -1 so that the caller rolls back.
     */
    public static long addMsgAndAddOrUpdateConversationOp(SQLiteDatabase db, MsgTbManager msgTbManager, ConversationTbManager conversationTbManager,
                                                          KMessage msg, boolean isNeedNotifyUnreadCountChanged, boolean updateLastReadId, boolean ingoreIfRepeative) throws Exception {
        LogUtils.fileLogd(TAG, "addMsgAndAddOrUpdateConversation notify:" + isNeedNotifyUnreadCountChanged +
                "  updateLastReadId:" + updateLastReadId + "  msg:" + msg);
        long resultAutoId = -1;
        // The duplicate check looks up msgId and msgType. When a match is found it returns -2 and
        // neither table is touched.
        if (ingoreIfRepeative) {
            KMessage existMsg = msgTbManager.searchMsgByMsgIdOp(db, msg.msgId(), msg.msgType());
            if (existMsg != null) {
                resultAutoId = -2;
                return resultAutoId;
            }
        }
        resultAutoId = msgTbManager.addMsgOp(db, msg);
        if (resultAutoId != -1) {
            // The new autoId becomes the conversation's latest message id. For example, autoId 120
            // with updateLastReadId true passes (120, 120) for the latest and last-read ids, and
            // with false it passes (120, -1).
            if (!KConversationManager.getInstance().addOrUpdateConversationOp(db, conversationTbManager, msg.conversationId(), msg.conversationType(), resultAutoId, updateLastReadId ? resultAutoId : -1)) {
                // Throwing here, after the message row was already inserted, is what makes the
                // caller's rollback remove that row too.
                throw new Exception("MsgAndRecentManager -- addOrUpdateConversationOp fail");
            }
        } else {
            throw new Exception("MsgAndRecentManager -- addMsgOp fail");
        }
        return resultAutoId;
    }

    /**
     * Uses the autoId already set on msg, so msg must have been saved first. It opens no
     * transaction and uses DbManager's shared ConversationTbManager against the given db.
     */
    public static boolean addOrUpdateConversationOp(SQLiteDatabase db, KMessage msg, boolean updateLastReadId) {
        long maxSeq = msg.getAutoId();
        LogUtils.logi(TAG, "addOrUpdateConversationOp==autoId:" + maxSeq);
        return KConversationManager.getInstance().addOrUpdateConversationOp(db, DbManager.getInstance().getConversationTbManager(),
                msg.conversationId(),
                msg.conversationType(),
                maxSeq,
                updateLastReadId ? maxSeq : -1);
    }

    public static boolean updateMsgAndUpdateConversation(KMessage msg, boolean isNeedNotifyUnreadCountChanged, boolean updateLastReadId) {
        LogUtils.logi(TAG, "updateMsgAndUpdateConversation notify:" + isNeedNotifyUnreadCountChanged +
                "  updateLastReadId:" + updateLastReadId + "  msg:" + msg.toString());
        MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
        if (msgDbHelper == null) {
            return false;
        }
        // Shared managers from DbManager are used here, and all their Op calls go through the db
        // opened below.
        MsgTbManager msgTbManager = DbManager.getInstance().getMsgTbManager();
        ConversationTbManager conversationTbManager = DbManager.getInstance().getConversationTbManager();
        boolean resultFlag = false;

        SQLiteDatabase db = msgDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        db.beginTransaction();
        try {
            // msg.getAutoId() must identify the stored row. A false result is turned into an
            // exception so the transaction is not marked successful.
            resultFlag = msgTbManager.updateMsgByAutoIdOp(db, msg.getAutoId(), msg);
            if (resultFlag) {
                //更新删除多回话record不提供
                if (!msg.conversationId().equals("Ixvivex_MultiTarget")) {
                    // Points the conversation at this message's autoId, and also at its last-read
                    // id when updateLastReadId is set. A false result aborts and rolls back the
                    // message update too.
                    boolean updateConversationRes = KConversationManager.getInstance().updateConversationIfExistOp(
                            db,
                            conversationTbManager,
                            msg.conversationId(),
                            msg.conversationType(),
                            msg.getAutoId(),
                            updateLastReadId ? msg.getAutoId() : -1
                    );
                    if (!updateConversationRes) {
                        throw new Exception("MsgAndRecentManager -- updateConversationIfExistOp fail");
                    }
                }
            } else {
                throw new Exception("MsgAndRecentManager -- updateMsgByAutoIdOp fail");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The failure reason goes to the file log, and the method reports false whichever step
            // failed.
            LogUtils.fileLogeln("updateMsgAndUpdateConversation", e.getMessage());
            resultFlag = false;
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            StoreHelper.printTableAll(db, msgTbManager.getTableName(msg.msgType()));
            StoreHelper.printTableAll(db, "conversation");
            msgDbHelper.closeDb();
        }
        // Listeners are refreshed only after a committed update and only when the caller asked for
        // it.
        if (isNeedNotifyUnreadCountChanged && resultFlag) {
            notifyConversationChanged(msg.conversationId());
        }
        return resultFlag;
    }

    /**
     * 同updateMsgAndUpdateConversation，但不修改回话表的最新消息autoId
     */
    public static boolean updateMsgAndUpdateConversation2(KMessage msg, boolean isNeedNotifyUnreadCountChanged, boolean updateLastReadId) {
        LogUtils.logi(TAG, "updateMsgAndUpdateConversation notify:" + isNeedNotifyUnreadCountChanged +
                "  updateLastReadId:" + updateLastReadId + "  msg:" + msg.toString());
        MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
        if (msgDbHelper == null) {
            return false;
        }
        MsgTbManager msgTbManager = DbManager.getInstance().getMsgTbManager();
        ConversationTbManager conversationTbManager = DbManager.getInstance().getConversationTbManager();
        boolean resultFlag = false;

        SQLiteDatabase db = msgDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        db.beginTransaction();
        try {
            resultFlag = msgTbManager.updateMsgByAutoIdOp(db, msg.getAutoId(), msg);
            if (resultFlag) {
                if (!msg.conversationId().equals("Ixvivex_MultiTarget")) {
                    // Passes -1 in place of the latest-message autoId. This is the only difference
                    // from updateMsgAndUpdateConversation, and the last-read id still follows
                    // updateLastReadId.
                    boolean updateConversationRes = KConversationManager.getInstance().updateConversationIfExistOp(
                            db,
                            conversationTbManager,
                            msg.conversationId(),
                            msg.conversationType(),
                            -1,
                            updateLastReadId ? msg.getAutoId() : -1
                    );
                    if (!updateConversationRes) {
                        throw new Exception("MsgAndRecentManager -- updateConversationIfExistOp fail");
                    }
                }
            } else {
                throw new Exception("MsgAndRecentManager -- updateMsgByAutoIdOp fail");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.fileLogeln("updateMsgAndUpdateConversation", e.getMessage());
            resultFlag = false;
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            StoreHelper.printTableAll(db, msgTbManager.getTableName(msg.msgType()));
            StoreHelper.printTableAll(db, "conversation");
            msgDbHelper.closeDb();
        }
        if (isNeedNotifyUnreadCountChanged && resultFlag) {
            notifyConversationChanged(msg.conversationId());
        }
        return resultFlag;
    }

    /**
     * 删除message
     */
    public static boolean deleteMsg(KMessage msg) {
        // A null message returns false and nothing is notified.
        if (msg == null) return false;
        // A single delete by msgId and msgType with no transaction. The conversation row is kept,
        // and only listeners are refreshed when the delete succeeds.
        boolean delSuc = DbManager.getInstance().getMsgTbManager().deleteMsgById(msg.msgId(), msg.msgType());
        if (delSuc) {
            notifyConversationChanged(msg.conversationId());
        }
        return delSuc;
    }

    /**
     * 删除所有该回话的信息，假的，只是清空了msgtb回话
     */
    public static boolean deleteMsgsByConversation(String conversationId) {
        // A null or empty id returns false without touching the database.
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        // Only message rows are removed, and the conversation row stays, as the comment above
        // says.
        boolean success = DbManager.getInstance().getMsgTbManager().deleteMsgByConversation(conversationId);
        if (success) {
            notifyConversationChanged(conversationId);
        }
        return success;
    }

    /**
     * 删除某回话的msgtb和回话表
     */
    public static boolean deleteMsgAndConversation(String conversationId) {
        // The conversation row is deleted first, then its messages, in one transaction. If either
        // step fails, the exception rolls both back. No listener is notified on this path.
        DbManager dbManager = DbManager.getInstance();
        MsgDbHelper msgDbHelper = dbManager.getMsgDbHelper();
        if (msgDbHelper == null) {
            return false;
        }
        SQLiteDatabase db = msgDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        db.beginTransaction();
        try {
            boolean deleteConversationRes = dbManager.getConversationTbManager().deleteConversationOp(db, conversationId);
            if (deleteConversationRes) {
                boolean deleteMsgsRes = dbManager.getMsgTbManager().deleteMsgByConversationOp(db, conversationId);
                if (!deleteMsgsRes) {
                    throw new Exception("deleteMsgAndConversation deleteMsgByConversationOp fail");
                }
            } else {
                throw new Exception("deleteMsgAndConversation deleteConversationOp fail");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Returning from catch still runs finally, which ends the unmarked transaction as a
            // rollback and closes the helper. The exception is not logged.
            return false;
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            msgDbHelper.closeDb();
        }
        return true;
    }

    /**
     * All ids share one transaction, so a failure on any id rolls back the deletes of the ids
     * before it. For example, with ["a","b"], if b's conversation delete returns false, a's rows
     * are restored and false is returned. An empty list commits nothing and returns true.
     */
    public static boolean deleteMsgAndConversations(@NonNull List<String> conversationId) {
        DbManager dbManager = DbManager.getInstance();
        MsgDbHelper msgDbHelper = dbManager.getMsgDbHelper();
        if (msgDbHelper == null) {
            return false;
        }
        SQLiteDatabase db = msgDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        db.beginTransaction();
        try {
            for (String cid : conversationId) {
                boolean deleteConversationRes = dbManager.getConversationTbManager().deleteConversationOp(db, cid);
                if (deleteConversationRes) {
                    boolean deleteMsgsRes = dbManager.getMsgTbManager().deleteMsgByConversationOp(db, cid);
                    if (!deleteMsgsRes) {
                        throw new Exception("deleteMsgAndConversation deleteMsgByConversationOp fail");
                    }
                } else {
                    throw new Exception("deleteMsgAndConversation deleteConversationOp fail");
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            msgDbHelper.closeDb();
        }
        return true;
    }

    /**
     * Neither opens a transaction nor throws. If the message delete fails after the conversation
     * row was removed, it just returns false, so the caller must roll back.
     */
    public static boolean deleteMsgAndConversationOp(SQLiteDatabase db, MsgTbManager msgTbManager, ConversationTbManager conversationTbManager,
                                                     String conversationId) {
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        boolean deleteConversationRes = conversationTbManager.deleteConversationOp(db, conversationId);
        if (deleteConversationRes) {
            boolean deleteMsgsRes = msgTbManager.deleteMsgByConversationOp(db, conversationId);
            return deleteMsgsRes;
        } else {
            return false;
        }
    }

    /**
     * 批量删除消息
     */
    public static boolean deleteMsgs(List<KMessage> messages) {
        // A null or empty list returns false before any delete.
        if (messages == null) return false;
        if (messages.isEmpty()) return false;
        boolean delSuc = DbManager.getInstance().getMsgTbManager().deleteMsgs(messages);
        if (delSuc) {
            // Only the first message's conversation is notified, so the list is expected to hold
            // messages of a single conversation.
            notifyConversationChanged(messages.get(0).conversationId());
        }
        return delSuc;
    }

    /**
     * 判断若该回话无记录则将其删除
     */
    private static void deleteConversationIfNecessary(String conversationId) {
        // The conversation is deleted only when the lookup returns an empty list. A null result
        // leaves it in place.
        MsgTbManager msgTbManager = DbManager.getInstance().getMsgTbManager();
        List<KMessage> list = msgTbManager.searchMsgByConversationId(conversationId, 1);
        if (list == null) {
            return;
        }
        if (list.size() != 0) {
            return;
        }
        ConversationTbManager conversationTbManager = DbManager.getInstance().getConversationTbManager();
        conversationTbManager.deleteConversation(conversationId);
    }


    /**
     * update时 通知上层记录数变化
     */
    public static void notifyConversationChanged(String conversationId) {
        // The multi-target conversation id is never notified. conversationId must not be null,
        // because equals is called on it.
        if (conversationId.equals("Ixvivex_MultiTarget")) {
            return;
        }
        LogUtils.logi(TAG, "notifyConversationChanged---------conversationId:" + conversationId);
        // Loads the conversation's current state through KConversationManager and hands it to that
        // manager's notifyConversationChanged.
        KConversation kconversation = KConversationManager.getInstance().getKConversation(conversationId, true);
        KConversationManager.getInstance().notifyConversationChanged(kconversation);
    }

    /**
     * 收到消息添加msg
     */
    public static boolean saveRecAddMsg(KMessage msg) {
        // Runs without a transaction. The message is inserted first, so if the conversation update
        // then fails, the message stays stored and false is returned.
        MsgTbManager msgTbManager = DbManager.getInstance().getMsgTbManager();
        long autoId = msgTbManager.addMsg(msg);
        LogUtils.logi(TAG, "saveRecAddMsg---------autoId:" + autoId);
        if (autoId == -1) {
            return false;
        }
        // The new autoId is written back onto msg so that the conversation update below and the
        // caller both see it.
        msg.setAutoId(autoId);
        // -1 is passed for the last-read id, so a received message never sets the read position
        // here.
        boolean updateConversationRes = KConversationManager.getInstance().addOrUpdateConversation(
                msg.conversationId(),
                msg.conversationType(),
                msg.getAutoId(),
                -1);
        LogUtils.logi(TAG, "saveRecAddMsg---------updateConversationRes:" + updateConversationRes);
        if (!updateConversationRes) {
            return updateConversationRes;
        }
        // Always true at this point, because autoId == -1 already returned earlier.
        return autoId != -1;
    }

    /**
     * 收到撤回消息保存
     */
    public static boolean saveRecRecallMsg(KMessage msg) {
        // The body must be a KRecallMsgBody, or the cast throws. It carries the msgId and msgType
        // of the message being recalled.
        KRecallMsgBody rmb = (KRecallMsgBody) msg.msgBody();
        KMessage recallMsg = DbManager.getInstance().getMsgTbManager().searchMsgByMsgId(rmb.msgId(), rmb.msgType());
        //当本地存在消息时提示撤回 否则 不处理
        if (recallMsg != null) {
            // Marks the stored original as recalled by its own sender and saves it in place,
            // without notifying and without moving the last-read id.
            KMessageHelper.setMsgAsRecalled(recallMsg, recallMsg.senderId());
            boolean updateMsgRes = updateMsgAndUpdateConversation(recallMsg, false, false);
            if (updateMsgRes) {
                return true;
            } else {
                return false;
            }
        }
        // A recall for a message that is not stored locally counts as handled and returns true.
        return true;
    }

    /**
     * Works like saveRecRecallMsg but reports a code: 1 when the original was updated, 3 when
     * updating it failed and 2 when the original is not stored locally.
     */
    public static int saveRecRecallMsg2(KMessage msg) {
        KRecallMsgBody rmb = (KRecallMsgBody) msg.msgBody();
        KMessage recallMsg = DbManager.getInstance().getMsgTbManager().searchMsgByMsgId(rmb.msgId(), rmb.msgType());
        //当本地存在消息时提示撤回 否则 不处理
        if (recallMsg != null) {
            KMessageHelper.setMsgAsRecalled(recallMsg, recallMsg.senderId());
            // Copies the original message's timestamp onto the incoming recall message, so the
            // caller sees the original's time.
            msg.setTimeStamp(recallMsg.timeStamp());
            boolean updateMsgRes = updateMsgAndUpdateConversation(recallMsg, false, false);
            if (updateMsgRes) {
                return 1;
            } else {
                return 3;
            }
        }
        return 2;
    }

    public static boolean clearAllChatMsgs() {
        MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
        if (msgDbHelper == null) {
            return false;
        }
        SQLiteDatabase db = msgDbHelper.getWritableDb();
        if (db == null) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        // Fresh managers bound to this helper are used for the four deletes below, which all share
        // one transaction.
        ConversationTbManager conversationTbManager = new ConversationTbManager(msgDbHelper);
        MsgTbManager msgTbManager = new MsgTbManager(msgDbHelper);
        SystemMsgTbManager systemMsgTbManager = new SystemMsgTbManager(msgDbHelper);
        db.beginTransaction();
        try {
            // Chat messages, command messages, system messages and every conversation are cleared
            // in that order. Any step that returns false throws, and the catch returns false, so
            // all four roll back together.
            boolean deleteConversations = msgTbManager.deleteAllChatMsgsOp(db);
            if (!deleteConversations) {
                throw new Exception("clearAllChatMsgs deleteAllChatMsgsOp fail");
            }
            boolean deleteVersion = msgTbManager.deleteAllCmdMsgsOp(db);
            if (!deleteVersion) {
                throw new Exception("clearAllChatMsgs deleteAllCmdMsgsOp fail");
            }
            // Deletes system messages whose type is not in this array, so rows with the two listed
            // type codes survive the clear.
            boolean deleteSysMsg = systemMsgTbManager.deleteAllSystemMsgByNotTypeOp(db
                    , new String[]{
                            "10",
                            "11"
                    });
            if (!deleteSysMsg) {
                throw new Exception("clearAllChatMsgs deleteAllysMsg fail");
            }
            boolean deleteAllRec = conversationTbManager.deleteAllConversations(db);
            if (!deleteAllRec) {
                throw new Exception("clearAllChatMsgs deleteAllConversations fail");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            msgDbHelper.closeDb();
        }
        return true;
    }

    /**
     * 查询 最新一条通知消息是否为未读
     */
    public static KMessage searchNewestNoticeMsg(@NonNull String conversationId) {
        MsgTbManager msgTbManager = DbManager.getInstance().getMsgTbManager();
        // Looks up a message of cmdType 24 in the conversation. It returns null when none is found
        // or when the found one is already read, so a non-null result is always unread.
        KMessage kMessage = msgTbManager.searchMsgByCmdType(conversationId, 24);
        if (kMessage != null) {
            if (kMessage.isRead()) {
                return null;
            }
        }
        return kMessage;
    }

    public static void deleteCmdMsgBySystemMessage(SystemMessage sysMsg) {
        if (sysMsg == null) {
            return;
        }
        LogUtils.fileLogd(TAG, "deleteCmdMsg deleteCmdMsgBySystemMessage: " + sysMsg);
        // The system message type chooses the LIKE patterns matched against the stored JSON
        // msgBody. Types other than 1, 2, 3, 4, 7, 8 and 9 leave whereClause null, so nothing is
        // deleted.
        int type = sysMsg.getType();
        String whereClause = null;
        String[] whereArgs = null;
        switch (type) {
            case 1:
                // Matches messages the current user sent with a cmdType 17 body, or received with
                // cmdType 32, for this group. For objectId g1, the first body pattern is
                // %"groupId\":\"g1%"cmdType":17}. Type 2 swaps the two cmdTypes.
                whereClause = "(senderId=? and msgBody Like ?) or (receiverId=? and msgBody Like ?)";
                whereArgs = new String[]{String.valueOf(ImStoreParamUtils.getPersistentUserId()),
                        "%" + "\"groupId\\\":\\\"" + sysMsg.getObjectId() + "%" + "\"cmdType\":17}",
                        String.valueOf(ImStoreParamUtils.getPersistentUserId()),
                        "%" + "\"groupId\\\":\\\"" + sysMsg.getObjectId() + "%" + "\"cmdType\":32}"};
                break;
            case 2:
                whereClause = "(senderId=? and msgBody Like ?) or (receiverId=? and msgBody Like ?)";
                whereArgs = new String[]{String.valueOf(ImStoreParamUtils.getPersistentUserId()),
                        "%" + "\"groupId\\\":\\\"" + sysMsg.getObjectId() + "%" + "\"cmdType\":32}",
                        String.valueOf(ImStoreParamUtils.getPersistentUserId()),
                        "%" + "\"groupId\\\":\\\"" + sysMsg.getObjectId() + "%" + "\"cmdType\":17}"};
                break;
            case 3:
                // receiverId may hold a comma-separated list, so four tests find the user in it.
                // For user 42 they are: equal to 42, LIKE 42,%, LIKE %,42 and LIKE %,42,%. Sent
                // messages match cmdType 19 and received ones cmdType 18, and type 4 swaps them.
                whereClause = "(senderId=? and msgBody Like ?) or ((receiverId=? or receiverId Like ?"
                        + " or receiverId Like ? or receiverId Like ?) and msgBody Like ?)";
                whereArgs = new String[]{String.valueOf(ImStoreParamUtils.getPersistentUserId()),
                        "%" + "\"groupId\\\":\\\"" + sysMsg.getObjectId() + "%" + "\"cmdType\":19}",
                        String.valueOf(ImStoreParamUtils.getPersistentUserId()),
                        ImStoreParamUtils.getPersistentUserId() + ",%",
                        "%," + ImStoreParamUtils.getPersistentUserId(),
                        "%," + ImStoreParamUtils.getPersistentUserId() + ",%",
                        "%" + "\"groupId\\\":\\\"" + sysMsg.getObjectId() + "%" + "\"cmdType\":18}"};
                break;
            case 4:
                whereClause = "(senderId=? and msgBody Like ?) or ((receiverId=? or receiverId Like ?"
                        + " or receiverId Like ? or receiverId Like ?) and msgBody Like ?)";
                whereArgs = new String[]{String.valueOf(ImStoreParamUtils.getPersistentUserId()),
                        "%" + "\"groupId\\\":\\\"" + sysMsg.getObjectId() + "%" + "\"cmdType\":18}",
                        String.valueOf(ImStoreParamUtils.getPersistentUserId()),
                        ImStoreParamUtils.getPersistentUserId() + ",%",
                        "%," + ImStoreParamUtils.getPersistentUserId(),
                        "%," + ImStoreParamUtils.getPersistentUserId() + ",%",
                        "%" + "\"groupId\\\":\\\"" + sysMsg.getObjectId() + "%" + "\"cmdType\":19}"};
                break;
            case 7:
                // Type 7 matches by body alone with cmdType 23, whoever sent or received the
                // message.
                whereClause = "msgBody Like ?";
                whereArgs = new String[]{
                        "%" + "\"groupId\\\":\\\"" + sysMsg.getObjectId() + "%" + "\"cmdType\":23}"};
                break;
            case 8:
                // Type 8 also requires the administratorId read from the system message's data
                // JSON, followed by a comma, together with cmdType 22.
                whereClause = "msgBody Like ?";
                whereArgs = new String[]{
                        "%" + "\"groupId\\\":\\\"" + sysMsg.getObjectId() + "%" +
                                "\"administratorId\\\":" +
                                GroupSystemMessageHelper.getAdministratorId(JsonUtil.toJsonObject(sysMsg.getData())) + "," +
                                "%" +
                                "\"cmdType\":22}"};
                break;
            case 9:
                // Type 9 matches by body alone with cmdType 31.
                whereClause = "msgBody Like ?";
                whereArgs = new String[]{
                        "%" + "\"groupId\\\":\\\"" + sysMsg.getObjectId() + "%" + "\"cmdType\":31}"};
                break;
        }
        if (!TextUtils.isEmpty(whereClause) && whereArgs != null) {
            // The arguments are joined with " - " only for the file log line.
            StringBuffer stringBuffer = new StringBuffer();
            for (String arg : whereArgs) {
                stringBuffer.append(arg);
                stringBuffer.append(" - ");
            }
            LogUtils.fileLogd(TAG, "deleteCmdMsg whereClause: " + whereClause + "  whereArgs:" + stringBuffer.toString());
            // The delete runs without a transaction, and no conversation is notified afterwards.
            DbManager.getInstance().getMsgTbManager().deleteCmdMsg(whereClause, whereArgs);
        }
    }
}
