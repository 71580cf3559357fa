/*
 * Handles command messages (message type 7): it stores them, validates their JSON bodies, and
 * applies their effects to local tables. saveSendUpdateCmdMsgWithSys runs several writes in one
 * WCDB transaction: the message row, an optional system-message row, conversation rows and
 * generated hint messages. It notifies conversation listeners only after the transaction has ended
 * and the database is closed. checkCmdDataValide checks, per command type, many of the body fields
 * that changeUserDbIfNeed and dealDynamicReplyIfNeed later read. The class keeps no state of its
 * own and reaches storage through the DbManager singleton and ChatTargetCache.
 */
package ixvivex.com.kimsdk.external;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.bean.GroupAndMemberInfo;
import ixvivex.com.kimsdk.external.chatcache.ChatTargetCache;
import ixvivex.com.kimsdk.external.dynamics.DynamicHelper;
import ixvivex.com.kimsdk.external.dynamics.DynamicNotice;
import ixvivex.com.kimsdk.external.dynamics.DynamicReply;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.storage.ChatGroupMemberTbManager;
import ixvivex.com.kimsdk.storage.ChatGroupTbManager;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.MsgDbHelper;
import ixvivex.com.kimsdk.storage.MsgTbManager;
import ixvivex.com.kimsdk.storage.StoreHelper;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.JsonUtil;
import ixvivex.com.kimsdk.utils.LogUtils;

public class CmdMsgManager {
    /**
     * Log tag passed to LogUtils.logi in the hint-message and change-handling paths.
     */
    public static final String TAG = "CmdMsgManager";

    /**
     * Inserts the message with no transaction or conversation update and returns the row id from
     * addMsg; a failed insert comes back as -1.
     */
    public static long saveSendAddCmdMsg(KMessage kMessage) {
        long reslutId = DbManager.getInstance().getMsgTbManager().addMsg(kMessage);
        return reslutId == -1? -1 : reslutId;
    }

    /**
     * Delegates unchanged, so systemMsg may be null here just as in saveSendUpdateCmdMsgWithSys.
     */
    public static boolean saveSendUpdateCmdMsg(KMessage kMessage, SystemMessage systemMsg){
        return saveSendUpdateCmdMsgWithSys(kMessage,  systemMsg);
    }

    /**
     * Matches the row by msgId rather than autoId and touches only the message table. There is no
     * transaction, no system-message or conversation write, and no change notification.
     */
    public static boolean saveSendUpdateCmdMsgWithoutSys(KMessage kMessage) {
        return DbManager.getInstance().getMsgTbManager().updateMsgByMsgId(kMessage.msgId(), kMessage);
    }

    /**
     * Returns null when systemMsg is null and otherwise a map that is often empty. Only type 32,
     * and type 18 when showPorcessStatus is true, add a "remoteUserName" entry. For example, type
     * 18 with showPorcessStatus false returns an empty map.
     */
    public static Map<String, Object> getCmdMsgAttrs(int cmdType, SystemMessage systemMsg, boolean showPorcessStatus) {
        if (systemMsg == null) {
            return null;
        }
        Map<String, Object> attrs = new HashMap<>();
        // The attribute values come from the system message's data, not from the command message
        // body.
        JsonObject json = JsonUtil.toJsonObject(systemMsg.getData());

        // The group types listed here and any unlisted type add nothing, so they produce the same
        // empty map as the default case.
        switch (cmdType) {
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                break;

            case 18:
                if (showPorcessStatus) {
                    attrs.put("remoteUserName", GroupSystemMessageHelper.getApplyName(json));
                }
                break;

            case 32:
                attrs.put("remoteUserName", GroupSystemMessageHelper.getRemoteUserName(json));
                break;

            default:
                break;
        }

        return attrs;
    }

    /**
     * Returns false without writing when the message is not a command message or the writable
     * database is missing or closed. Otherwise every write below shares one transaction. A failing
     * step throws, so setTransactionSuccessful is skipped and endTransaction rolls back all
     * earlier steps.
     */
    public static boolean saveSendUpdateCmdMsgWithSys(KMessage msg, SystemMessage systemMsg) {
        if (msg.msgType() != 7) {
            return false;
        }


        KCmdMsgBody cmdMsgBody = (KCmdMsgBody) msg.msgBody();
        MsgDbHelper helper = DbManager.getInstance().getMsgDbHelper();
        if (helper == null) {
            return false;
        }

        MsgTbManager msgTbManager = DbManager.getInstance().getMsgTbManager();
        SQLiteDatabase db = helper.getWritableDb();
        if (db == null) {
            return false;
        }
        
        if (!db.isOpen()){
            return false;
        }

        LogUtils.fileLogeln("saveSendUpdateCmdMsgWithSys", "msg: " + msg);

        // Collects conversation ids to notify; notification waits until the finally block, after
        // the transaction has ended.
        db.beginTransaction();
        List<String> conversationsChanged = new ArrayList<>();
        try {
            long result = -1;

            // Matches by the stored auto id, so msg must already carry the id of its existing row;
            // an update reporting false aborts the whole transaction.
            if (!msgTbManager.updateMsgByAutoIdOp(db, msg.getAutoId(), msg)){
                throw new Exception("saveSendUpdateCmdMsgWithSys -- updateMsgByMsgIdOp fail");
            }

            // A null systemMsg skips this step instead of failing.
            if (systemMsg != null) {
                if (!DbManager.getInstance().getSystemMsgTbManager().addOrUpdateSystemMsgOp(db, systemMsg, false)) {
                    throw new Exception("saveSendUpdateCmdMsgWithSys -- updateSystemMsg fail");
                }
            }

            // The conversation row is refreshed from msg only when it is a system message and a
            // system record was given. Its id is recorded so listeners hear about it.
            if (msg.isSysMsg() && systemMsg != null){
                if (!MsgAndRecentManager.addOrUpdateConversationOp(db, msg, false)) {
                    throw new Exception("saveRecAddCmdMsg -- addOrUpdateConversationOp fail");
                }
                conversationsChanged.add(msg.conversationId());
            }

            // Each generated hint message is inserted, and the new row id is written back as its
            // auto id. A single failed insert rolls back the message update and system-message
            // write as well.
            List<KMessage> hintMsgs = KMessageHelper.createHintMsgIfNeed(msg);
            if (hintMsgs.size() > 0) {
                for (KMessage kMessage : hintMsgs) {
                    result = msgTbManager.addMsgOp(db, kMessage);
                    if (result == -1){
                        throw new Exception("saveSendUpdateCmdMsgWithSys ---- addMsgOp fail");
                    }else{
                        kMessage.setAutoId(result);
                    }
                    LogUtils.logi(TAG, "hintMsg :" +kMessage.toString());
                    LogUtils.fileLoge("saveSendUpdateCmdMsgWithSys", "hintMsg: " + kMessage);
                }

                // Only the last hint message updates its conversation. Unlike the other steps, a
                // failed update here does not abort; it just leaves that conversation out of the
                // notification list.
                LogUtils.logi(TAG, "hintMsg last :" +hintMsgs.get(hintMsgs.size() - 1).toString());
                String conversationIdhintMsg = hintMsgs.get(hintMsgs.size() - 1).conversationId();
                if (MsgAndRecentManager.addOrUpdateConversationOp(db, hintMsgs.get(hintMsgs.size() - 1), false)) {
                    // Skips the id if the command message's own conversation was already recorded,
                    // so one conversation is notified once.
                    if (!conversationsChanged.contains(conversationIdhintMsg)) {
                        conversationsChanged.add(conversationIdhintMsg);
                    }
                }

            }

            // The return below still runs the finally block, which commits through endTransaction.
            db.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.fileLogeln("saveSendUpdateCmdMsgWithSys", e.getMessage());
            // Clearing the list means a rolled-back transaction sends no conversation
            // notifications.
            conversationsChanged.clear();
            return false;
        } finally {
            // endTransaction is called only while the database is still open.
            if (db.isOpen()) {
                db.endTransaction();
            }

            // These table dumps run on every call, whether it committed or rolled back.
            StoreHelper.printTableAll(db, "cmdMessage");
            StoreHelper.printTableAll(db, "message");
            StoreHelper.printTableAll(db, "conversation");
            StoreHelper.printTableAll(db, "systemMessage");

            // The database is closed before listeners are notified, so they see only committed
            // state.
            helper.closeDb();
            if (conversationsChanged.size() > 0) {
                for (String conversationId : conversationsChanged) {
                    MsgAndRecentManager.notifyConversationChanged(conversationId);
                }
            }
        }

    }

    // 校验各类命令消息体中的必需字段
    public static boolean checkCmdDataValide(int cmdType, JsonObject json) {

        // Returns false at the first missing field and true otherwise. Numeric getters signal
        // absence with -1 and string getters with an empty value. Types without a case, such as
        // 11, pass with no checks.
        switch (cmdType) {

            // A friend request needs the applicant id, number, name and md5, which
            // changeUserDbIfNeed uses to build the friend record.
            case 10:
                if (CmdBodyHelper.getApplyUserId(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getRemoteNoByApply(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getApplyUserName(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getRemoteMd5ByApply(json))
                        ) {
                    return false;
                }
                break;
            case 12:
            case 13:
                if (CmdBodyHelper.getRemoteIdByApply(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getApplyUniqueId(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getRemoteNoByApply(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getRemoteNameByApply(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getRemoteMd5ByApply(json))) {
                    return false;
                }
                break;
            // A friend response needs an option plus the responder's id, number, name, md5 and the
            // request's unique id.
            case 14:
                if (CmdBodyHelper.getOption(json) == -1 ||
                        CmdBodyHelper.getRemoteIdByResponse(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getApplyUniqueId(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getRemoteNoByResponse(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getRemoteNameByResponse(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getRemoteMd5ByResponse(json))) {
                    return false;
                }
                break;
            case 15:
                if (CmdBodyHelper.getRemoteIdByApply(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getRemoteNoByApply(json))) {
                    return false;
                }
                break;
            // The group info must parse into a ChatGroup; changeUserDbIfNeed reads it the same way
            // for type 16.
            case 16:
                ChatGroup chatGroup = CmdBodyHelper.getGroupInfoByCmdBody(json);
                if (chatGroup == null) {
                    return false;
                }
                break;
            case 17:
                if (TextUtils.isEmpty(CmdBodyHelper.getInviteUniqueId(json)) ||
                        CmdBodyHelper.getInviteTime(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupId(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupName(json)) ||
                        CmdBodyHelper.getVerifyType(json) == -1 ||
                        CmdBodyHelper.getInviterId(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getInviterName(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getInviterNo(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getInviterRole(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getInviteCode(json))) {
                    return false;
                }
                break;

            // New-member fields are required only when option is 1. For example, option 0 without
            // any new-member fields passes, while option 1 with an empty new-member md5 fails.
            case 18:
                if (TextUtils.isEmpty(CmdBodyHelper.getApplyUniqueId(json)) ||
                        CmdBodyHelper.getApplyTime(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupId(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupName(json)) ||
                        CmdBodyHelper.getApplyUserId(json) == -1 ||
                        CmdBodyHelper.getHandler(json) == -1 ||
                        CmdBodyHelper.getOption(json) == -1 ||
                        (CmdBodyHelper.getOption(json) == 1 && (CmdBodyHelper.getNewMemberId(json) == -1 ||
                                TextUtils.isEmpty(CmdBodyHelper.getNewMemberNo(json)) ||
                                TextUtils.isEmpty(CmdBodyHelper.getNewMemberName(json)) ||
                                TextUtils.isEmpty(CmdBodyHelper.getNewMemberMd5(json))))) {
                    return false;
                }
                break;
            // Types 19 and 30 share one rule that always requires the full new-member block.
            case 19:
            case 30:
                if (TextUtils.isEmpty(CmdBodyHelper.getApplyUniqueId(json)) ||
                        CmdBodyHelper.getApplyTime(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupId(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupName(json)) ||
                        CmdBodyHelper.getApplyUserId(json) == -1 ||
                        CmdBodyHelper.getNewMemberId(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getNewMemberNo(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getNewMemberName(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getNewMemberMd5(json))) {
                    return false;
                }
                break;

            case 20:
                if (TextUtils.isEmpty(CmdBodyHelper.getGroupId(json)) ||
                        CmdBodyHelper.getApplyUserId(json) == -1) {
                    return false;
                }
                break;

            // Only a null removed-id list fails; an empty list passes.
            case 21:
                if (TextUtils.isEmpty(CmdBodyHelper.getGroupId(json)) ||
                        CmdBodyHelper.getHandler(json) == -1 ||
                        CmdBodyHelper.getRemovedId(json) == null) {
                    return false;
                }
                break;

            case 22:
                if (CmdBodyHelper.getChangeType(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupId(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupName(json)) ||
                        CmdBodyHelper.getAdministratorId(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getAdministratorName(json))) {
                    return false;
                }
                break;

            case 23:
                if (TextUtils.isEmpty(CmdBodyHelper.getGroupId(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupName(json)) ||
                        CmdBodyHelper.getOldMasterId(json) == -1 ||
                        CmdBodyHelper.getNewMasterId(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getNewMasterName(json))) {
                    return false;
                }
                break;

            case 31:
                if (TextUtils.isEmpty(CmdBodyHelper.getGroupId(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupName(json)) ||
                        CmdBodyHelper.getApplyUserId(json) == -1) {
                    return false;
                }
                break;

            // An invite with an option needs the invite id, time, verify type, inviter role, group
            // id and name, plus the applicant's id, number and name.
            case 32:
                if (TextUtils.isEmpty(CmdBodyHelper.getInviteUniqueId(json)) ||
                        CmdBodyHelper.getInviteTime(json) == -1 ||
                        CmdBodyHelper.getVerifyType(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getInviterRole(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupId(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupName(json)) ||
                        CmdBodyHelper.getOption(json) == -1 ||
                        CmdBodyHelper.getApplyUserId(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getRemoteNoByApply(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getApplyUserName(json))
                        ) {
                    return false;
                }
                break;

            case 24:
                if (CmdBodyHelper.getChangeType(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getGroupId(json)) ||
                        CmdBodyHelper.getNoticeId(json) == -1) {
                    return false;
                }
                break;
            case 25:
                if (CmdBodyHelper.getChangeType(json) == -1 ||
                        CmdBodyHelper.getDynamicId(json) == -1) {
                    return false;
                }
                break;
            // A dynamic reply needs the fields dealDynamicReplyIfNeed reads except the target,
            // content and the message time.
            case 26:
                if (CmdBodyHelper.getChangeType(json) == -1 ||
                        CmdBodyHelper.getReplyId(json) == -1 ||
                        CmdBodyHelper.getDynamicId(json) == -1 ||
                        TextUtils.isEmpty(CmdBodyHelper.getReplyType(json)) ||
                        TextUtils.isEmpty(CmdBodyHelper.getActNo(json)))
                {
                    return false;
                }
                break;

            default:
                break;
        }
        return true;
    }


    /**
     * Only type 26 writes anything. It builds a notice and a reply that share the reply id,
     * dynamic id, sender and date, and returns whether DynamicHelper stored both. Every other type
     * returns true because there is nothing to record.
     */
    public static boolean dealDynamicReplyIfNeed(KMessage msg, KCmdMsgBody cmdMsgBody, JsonObject json) {
        if (cmdMsgBody.cmdType() == 26) {
            long replyId = CmdBodyHelper.getReplyId(json);
            long noticeId = CmdBodyHelper.getDynamicId(json);
            String actionType = CmdBodyHelper.getReplyType(json);
            int changeType = CmdBodyHelper.getChangeType(json);
            String sender = CmdBodyHelper.getActNo(json);
            String receiver = CmdBodyHelper.getTargetActNo(json);
            String content = CmdBodyHelper.getReplyContent(json);
            // The message timestamp is taken as epoch milliseconds, as the Date constructor
            // expects.
            Date date = new Date(msg.timeStamp());
            DynamicNotice dynamicNotice = new DynamicNotice(replyId, noticeId, actionType, changeType, sender, date);
            DynamicReply dynamicReply = new DynamicReply(replyId, noticeId, sender, receiver, date, actionType, content);

            return DynamicHelper.addDynamicNoticeAndReply(dynamicNotice, dynamicReply);
        }
        return true;
    }

    /**
     * Returns -1 when nothing was handled: a non-command message, an unlisted type, or a branch
     * that skips its write. It returns 1 when the local tables were changed and 0 when the write
     * failed. For example, type 14 with option 0 returns -1, and type 16 with an unparsable group
     * returns -1.
     */
    public static int changeUserDbIfNeed(DbManager db, KMessage kMessage, User myInfo, GroupAndMemberInfo groupAndMemberInfo) {
        if (kMessage.msgType() != 7) {
            return -1;
        }

        KCmdMsgBody cmdMsgBody = (KCmdMsgBody) kMessage.msgBody();
        JsonObject cmdBody = JsonUtil.toJsonObject(cmdMsgBody.cmdBody());
        int cmdType = cmdMsgBody.cmdType();
        // -1 表示未处理
        int dbChangedResult = -1;
        boolean result;

        switch (cmdType) {
            case 10:  //收到添加好友请求
                result = db.getFriendTbManager().addOrUpdateFriendBaseInfo(new User(CmdBodyHelper.getApplyUserId(cmdBody),
                        CmdBodyHelper.getRemoteNoByApply(cmdBody), CmdBodyHelper.getApplyUserName(cmdBody),
                        CmdBodyHelper.getRemoteAvatarByApply(cmdBody), CmdBodyHelper.getRemoteMd5ByApply(cmdBody),
                        CmdBodyHelper.getRemoteSignatureByApply(cmdBody), ""));

                // Evicts the cached entry keyed by the applicant id as a string, with 1 as the
                // second argument; this runs whether or not the friend write succeeded.
                ChatTargetCache.getInstance().remove(CmdBodyHelper.getApplyUserId(cmdBody) + "", 1);
                dbChangedResult = result ? 1 : 0;
                break;

            case 12://收到添加好友通知
                // A friend notification upserts the other party from the apply-side fields, which
                // checkCmdDataValide checks under type 12.
                LogUtils.logi(TAG, "changeUserDbIfNeed 收到添加好友通知--- " + cmdBody.toString());
                User apply = new User(CmdBodyHelper.getRemoteIdByApply(cmdBody),
                        CmdBodyHelper.getRemoteNoByApply(cmdBody), CmdBodyHelper.getRemoteNameByApply(cmdBody),
                        CmdBodyHelper.getRemoteAvatarByApply(cmdBody), CmdBodyHelper.getRemoteMd5ByApply(cmdBody),
                        CmdBodyHelper.getRemoteSignatureByApply(cmdBody), "");
                result = db.getFriendTbManager().addOrUpdateFriend(apply);
                dbChangedResult = result ? 1 : 0;
                break;

            case 14: //收到好友结果通知，同意请求需要同步到本地联系人列表
                // Only option 1 writes anything; any other option leaves the result at -1.
                int option = CmdBodyHelper.getOption(cmdBody);
                if (option == 1) {//同意
                    User responseUser = new User(CmdBodyHelper.getRemoteIdByResponse(cmdBody), CmdBodyHelper.getRemoteNoByResponse(cmdBody),
                            CmdBodyHelper.getRemoteNameByResponse(cmdBody) , CmdBodyHelper.getRemoteAvatarByResponse(cmdBody),
                            CmdBodyHelper.getRemoteMd5ByResponse(cmdBody), CmdBodyHelper.getRemoteSignatureByResponse(cmdBody), "");
                    // When myInfo describes the same user number, its mark name and friend group
                    // are carried over so the upsert keeps them; myInfo's user number must be
                    // non-null whenever myInfo is given.
                    if (myInfo != null && myInfo.getImUserNo().equals(responseUser.getImUserNo())) {
                        responseUser.setMarkName(myInfo.getMarkName());
                        responseUser.setFriendGroupNo(myInfo.getFriendGroupNo());
                    }
                    result = db.getFriendTbManager().addOrUpdateFriend(responseUser);
                    dbChangedResult = result ? 1 : 0;
                }
                break;

            case 15: //删除好友
                dbChangedResult = UserHelper.deleteFriend(CmdBodyHelper.getRemoteIdByApply(cmdBody), false) ? 1 : 0;
                break;

            case 16: //群信息变更
                // Only the group name and avatar are updated. The group's cache entry is removed
                // with 2 as the second argument, and the result is 1 without checking the update's
                // return.
                ChatGroup chatGroup = CmdBodyHelper.getGroupInfoByCmdBody(cmdBody);
                if (chatGroup == null) {
                    LogUtils.logi(TAG, "changeUserDbIfNeed GROUP_INFO_CHANGE 数据信息错误");
                } else {
                    ChatGroupTbManager chatGroupTbManager = db.getChatGroupTbManager();
                    chatGroupTbManager.updateChatGroup(chatGroup.getGroupId(),
                            chatGroupTbManager.createUpdateBaseInfo(chatGroup.getGroupName(), chatGroup.getGroupAvatarUrl()));

                    ChatTargetCache.getInstance().remove(chatGroup.getGroupId(), 2);
                    dbChangedResult = 1;
                }
                break;

            case 18: //入群申请处理结果，拒绝时不处理
                // Any option other than 0 is handled as accepted. If the applicant is the
                // persisted current user, the whole group and its members from groupAndMemberInfo
                // are stored. Otherwise only the new member is added with role "MEMBER" and an
                // empty second argument.
                if (CmdBodyHelper.getOption(cmdBody) != 0) {
                    long myId = ImStoreParamUtils.getPersistentUserId();
                    if (CmdBodyHelper.getApplyUserId(cmdBody) == myId) {
                        dbChangedResult = ChatGroupHelper.addGroupAndMembers(groupAndMemberInfo) ? 1 : 0;
                    } else {
                        dbChangedResult = ChatGroupHelper.addGroupMember(CmdBodyHelper.getGroupId(cmdBody), "", "MEMBER", CmdBodyHelper.getNewMemberId(cmdBody),
                                CmdBodyHelper.getNewMemberNo(cmdBody), CmdBodyHelper.getNewMemberName(cmdBody),
                                CmdBodyHelper.getNewMemberAvatar(cmdBody), CmdBodyHelper.getNewMemberMd5(cmdBody)) ? 1 : 0;
                    }
                }
                break;

            // Adds the new member the same way as the accepted type-18 path for another user.
            case 30: //新成员入群
                dbChangedResult = ChatGroupHelper.addGroupMember(CmdBodyHelper.getGroupId(cmdBody), "", "MEMBER", CmdBodyHelper.getNewMemberId(cmdBody),
                        CmdBodyHelper.getNewMemberNo(cmdBody),
                        CmdBodyHelper.getNewMemberName(cmdBody), CmdBodyHelper.getNewMemberAvatar(cmdBody),
                        CmdBodyHelper.getNewMemberMd5(cmdBody)) ? 1 : 0;
                break;
            case 20: //主动退群--
                // Voluntary exit removes only the applicant's membership row; the group itself
                // stays.
                String groupId = CmdBodyHelper.getGroupId(cmdBody);
                long applyUserId = CmdBodyHelper.getApplyUserId(cmdBody);
                dbChangedResult = db.getChatGroupMemberTbManager().deleteChatGroupMember(groupId, applyUserId) ? 1 : 0;
                break;

            case 21://踢某人出群
                String groupId1 = CmdBodyHelper.getGroupId(cmdBody);
                List<String> userIdKicked = CmdBodyHelper.getRemovedId(cmdBody);
                // A null removed list is counted as handled, with 1, although nothing is deleted.
                if (userIdKicked == null) {
                    LogUtils.logi(TAG, "踢某人出群-- userIdKicked==NULL: ");
                    dbChangedResult = 1;
                } else {
                    // The ids are strings, so the current user id is compared as text. If the
                    // current user is among them, the group goes through groupBeDissloved with 3,
                    // and the other listed ids are not deleted one by one. For example, the list
                    // ["42","57"] with current user 57 takes the groupBeDissloved path.
                    if (userIdKicked.contains(ImStoreParamUtils.getPersistentUserId() + "")) {
                        dbChangedResult = ChatGroupHelper.groupBeDissloved(groupId1, 3) ? 1 : 0;
                    } else {
                        dbChangedResult = db.getChatGroupMemberTbManager().deleteChatGroupMember(groupId1, userIdKicked.toArray(new String[userIdKicked.size()])) ? 1 : 0;
                    }
                }
                break;

            case 22: //设置或取消管理员
                ChatGroupMemberTbManager memberTbManager = db.getChatGroupMemberTbManager();
                long uid = CmdBodyHelper.getAdministratorId(cmdBody);
                int changeType = CmdBodyHelper.getChangeType(cmdBody);
                // A change type of 1 sets the role to "MANAGER", and any other value sets
                // "MEMBER"; for example, change type 0 demotes the administrator.
                dbChangedResult = memberTbManager.updateChatGroupMemberByContentValue(CmdBodyHelper.getGroupId(cmdBody), uid, memberTbManager.createUpdateRoleContentValue(changeType == 1 ? "MANAGER" : "MEMBER")) ? 1 : 0;
                break;

            case 23: /*群主转让*/
                // Hands the transfer to ChatGroupHelper with the group id and the old and new
                // master ids from the body.
                dbChangedResult = ChatGroupHelper.changeGroupMaster(CmdBodyHelper.getGroupId(cmdBody), CmdBodyHelper.getOldMasterId(cmdBody),
                        CmdBodyHelper.getNewMasterId(cmdBody)) ? 1 : 0;
                break;

            case 31: //群被解散
                // Dissolution passes 2, whereas being kicked out yourself under type 21 passes 3
                // to the same helper.
                dbChangedResult = ChatGroupHelper.groupBeDissloved(CmdBodyHelper.getGroupId(cmdBody), 2) ? 1 : 0;
                break;

            default:
                break;
        }
        return dbChangedResult;
    }
}
