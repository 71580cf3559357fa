/*
 * Checks, confirms and stores batches of received messages in two asynchronous phases.
 * dealRecMessage2 passes the list one message at a time through netRequestIdNeed, which rejects
 * messages already in the message table, runs isMsgLegal, and for some command types makes friend
 * or group HTTP calls. Each message ends up as a NetResultBean with status 1 (save), 2 (drop) or 3
 * (network failure). Status 2 messages are deleted from the temp table, status 3 ones are neither
 * deleted nor saved, and status 1 ones go to dbSaveMessages, which writes them with their hint and
 * system messages in one WCDB transaction. Ordering depends on callbacks: the next message starts
 * only from inside the previous message's callback.
 */
package ixvivex.com.kimsdk.SendAndRec;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.bean.GroupAndMemberInfo;
import ixvivex.com.kimsdk.bean.NetResultBean;
import ixvivex.com.kimsdk.bean.SaveMsgBean;
import ixvivex.com.kimsdk.external.ChatGroupHelper;
import ixvivex.com.kimsdk.external.CmdMsgManager;
import ixvivex.com.kimsdk.external.KMessageHelper;
import ixvivex.com.kimsdk.external.MsgAndRecentManager;
import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.assistant.OperationLisener;
import ixvivex.com.kimsdk.external.conversation.KConversationManager;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.FriendInviteHelper;
import ixvivex.com.kimsdk.external.systemMsg.SysMsgHelper;
import ixvivex.com.kimsdk.storage.ConversationTbManager;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.MsgDbHelper;
import ixvivex.com.kimsdk.storage.MsgTbManager;
import ixvivex.com.kimsdk.storage.SystemMsgTbManager;
import ixvivex.com.kimsdk.storage.TempMessageTbManager;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.ImsdkHttpProxy;
import ixvivex.com.kimsdk.utils.JsonUtil;
import ixvivex.com.kimsdk.utils.LogUtils;

import overpass.msgmanger.msg.ImMsg;

public class ConfirmHelper {
    public static final String TAG = "ConfirmHelper";
    /**
     * Legality codes passed to MsgLegalCallback. netRequestIdNeed rejects only LEAGAL_FALSE, so
     * any other value, including an isLegal value passed through from UserHelper, counts as
     * accepted.
     */
    public static final int LEAGAL_FALSE = 0;
    public static final int LEAGAL_TRUE = 1;


    /**
     * Each temp-table helper builds a new TempMessageTbManager over the shared MsgDbHelper from
     * DbManager, so no manager state is kept between calls.
     */
    public static Map<Long, KMessage> getTempMsgMap() {
        TempMessageTbManager tempMessageTbManager = new TempMessageTbManager(DbManager.getInstance().getMsgDbHelper());
        return tempMessageTbManager.getAllTempMsgMap();
    }

    /**
     * Returns whatever addTempMessages reports for the whole list. This helper adds no check of
     * its own.
     */
    public static boolean saveRecTempMsg(List<KMessage> kMessageList) {
        TempMessageTbManager tempMessageTbManager = new TempMessageTbManager(DbManager.getInstance().getMsgDbHelper());
        return tempMessageTbManager.addTempMessages(kMessageList);
    }


    /**
     * Takes ids as strings. dealRecMessage2 builds them by concatenating each msgId with an empty
     * string.
     */
    public static void deleteTempMsg(String[] msgIds) {
        TempMessageTbManager tempMessageTbManager = new TempMessageTbManager(DbManager.getInstance().getMsgDbHelper());
        tempMessageTbManager.deleteMsgs(msgIds);
    }


    /**
     * Converts protocol entities in order, one KMessage per entity, so output index i matches
     * input index i. The same senderId is passed for every entity.
     */
    public static List<KMessage> entities2MsgList(List<ImMsg.MsgEntity> msgEntities, long senderId) {
        List<KMessage> kMessageList = new ArrayList<>();
        for (ImMsg.MsgEntity msgEntity :
                msgEntities) {

            KMessage kMessage = KMessageHelper.msgEntity2KMessagee(msgEntity, senderId);
            kMessageList.add(kMessage);
        }

        return kMessageList;
    }


    /**
     * Entry point for checking a batch. The list must be non-empty, because get(0) runs before any
     * check. The pairs list is shared across the whole recursive chain and is handed to
     * msgsLegalCallback once it is complete.
     */
    public static void isMsgLegal(List<KMessage> messageList, final MsgsLegalCallback msgsLegalCallback) {
        final List<Pair<Long, Integer>> msgLegals = new ArrayList<>();
        isMsgLegal(messageList, messageList.get(0), 0, messageList.size(), msgLegals, msgsLegalCallback);
    }

    /**
     * Checks one message. Only from that message's callback does it start the next one, so results
     * are added in list order. If a single-message callback never fires, msgsLegalCallback is
     * never reached.
     */
    public static void isMsgLegal(final List<KMessage> messageList, final KMessage kMessage, final int currentIndex, final int maxIndex, final List<Pair<Long, Integer>> msgLegals, final MsgsLegalCallback msgsLegalCallback) {
        isMsgLegal(kMessage, new MsgLegalCallback() {
            @Override
            public void onResult(long msgId, int isLegal) {
                LogUtils.fileLogd(TAG, "isMsgLegal  msgId: --- " + msgId + "  isLegal:" + isLegal);
                msgLegals.add(Pair.create(msgId, isLegal));

                // With 3 messages maxIndex is 3. After indexes 0 and 1 the chain recurses, and
                // after index 2 (maxIndex - 1) the batch callback receives all 3 pairs.
                if (currentIndex == maxIndex - 1) {

                    msgsLegalCallback.onResult(msgLegals);
                } else {
                    isMsgLegal(messageList, messageList.get(currentIndex + 1), currentIndex + 1, maxIndex, msgLegals, msgsLegalCallback);
                }
            }
        });

    }

    /**
     * Only msgType 1 to 8 are checked. A message of any other type is reported as not legal.
     */
    public static void isMsgLegal(final KMessage kMessage, final MsgLegalCallback msgLegalCallback) {
        int msgType = kMessage.msgType();
        switch (msgType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                isCommonMsgLegal(kMessage, msgLegalCallback);

                break;
            // Type 7 is the only type routed to isCmdMsgLegal, which casts the body to
            // KCmdMsgBody.
            case 7:
                isCmdMsgLegal(kMessage, msgLegalCallback);
                break;
            default:
                msgLegalCallback.onResult(kMessage.msgId(), LEAGAL_FALSE);
                break;
        }
    }

    private static void isCmdMsgLegal(final KMessage message, final MsgLegalCallback msgLegalCallback) {
        KCmdMsgBody msgBody = (KCmdMsgBody) message.msgBody();
        JsonObject cmdBody = JsonUtil.toJsonObject(msgBody.cmdBody());
        final int cmdType = msgBody.cmdType();
        // The command body is parsed from the body's cmdBody string and validated per cmdType
        // before any type-specific check. A failed validation rejects the message at once.
        boolean checkResult = CmdMsgManager.checkCmdDataValide(cmdType, cmdBody);
        if (!checkResult) {
            LogUtils.fileLoge(TAG, " isCmdMsgLegal  脏数据 数据不正确:  " + message);
            msgLegalCallback.onResult(message.msgId(), LEAGAL_FALSE);
        } else {
            // Only cmdTypes 25 and 26 also go through the sender-identity check used for ordinary
            // messages. Every other valid command is accepted with no further check.
            switch (cmdType) {
                case 25:
                case 26: {
                    LogUtils.fileLoge(TAG, " isCmdMsgLegal  -----cmdType: " + cmdType);
                    isCommonMsgLegal(message, msgLegalCallback);
                    break;
                }
                default: {
                    LogUtils.fileLoge(TAG, " isCmdMsgLegal  LEAGAL_TRUE: " + message);

                    msgLegalCallback.onResult(message.msgId(), LEAGAL_TRUE);
                    break;
                }
            }
        }
    }


    private static void isCommonMsgLegal(final KMessage kMessage, final MsgLegalCallback msgLegalCallback) {
        LogUtils.fileLogiln(TAG, "isCommonMsgLegal---" + kMessage);
        // Both the sender user number and the md5 info must be present. Either one missing rejects
        // the message before any group or user lookup.
        final String userNo = KMessageHelper.getMsgUserNo(kMessage);
        final String md5Info = KMessageHelper.getMd5Info(kMessage);
        if (TextUtils.isEmpty(userNo) || TextUtils.isEmpty(md5Info)) {
            LogUtils.fileLogiln("message缺乏必要信息 " + kMessage);
            msgLegalCallback.onResult(kMessage.msgId(), LEAGAL_FALSE);
        } else {
            final long senderId = kMessage.senderId();
            // conversation type 2: group chat
            if (kMessage.conversationType() == 2) {
                // In a group conversation the sender must be a member of the message's group
                // before the user check runs. A non-member is rejected without reaching
                // onUserLegal.
                ChatGroupHelper.isGroupMember(kMessage.getGroupId(), senderId, new OperationLisener() {
                    @Override
                    public void result(boolean success) {
                        if (!success) {
                            LogUtils.fileLogiln(TAG, "群消息,但不是群成员" + kMessage);
                            msgLegalCallback.onResult(kMessage.msgId(), LEAGAL_FALSE);
                        } else {
                            onUserLegal(kMessage, senderId, userNo, md5Info, msgLegalCallback);
                        }
                    }

                    @Override
                    public void getDataFormSrv(boolean success) {
                    }
                });
            } else {
                onUserLegal(kMessage, senderId, userNo, md5Info, msgLegalCallback);
            }
        }
    }

    /**
     * Asks UserHelper to verify the sender. When the message carries a nickname or avatar, a User
     * built from them is passed along as well.
     */
    private static void onUserLegal(final KMessage kMessage, long senderId, String userNo, final String md5Info, final MsgLegalCallback msgLegalCallback) {
        String imageMsgUserNickname = KMessageHelper.getMsgUserNickname(kMessage);
        String msgUserAvatarUrl = KMessageHelper.getMsgUserAvatarUrl(kMessage);
        // Only when both the nickname and the avatar URL are empty is the overload without a User
        // used. If either one is present, the User-carrying overload runs.
        if (TextUtils.isEmpty(imageMsgUserNickname) && TextUtils.isEmpty(msgUserAvatarUrl)) {
            UserHelper.isUserLegal(senderId, userNo, md5Info, new UserHelper.UserLegalCallback() {
                @Override
                public void onResult(int isLegal) {
                    long msgId = kMessage.msgId();
                    // The user check still runs for every conversation type, but only conversation
                    // type 1 takes its isLegal verdict. Any other type is reported LEAGAL_TRUE
                    // once the check answers.
                    if (kMessage.conversationType() != 1) {
                        msgLegalCallback.onResult(msgId, LEAGAL_TRUE);
                    } else {

                        msgLegalCallback.onResult(msgId, isLegal);
                    }

                }
            });
        } else {
            User user = new User(senderId, userNo, imageMsgUserNickname, msgUserAvatarUrl, md5Info);
            UserHelper.isUserLegal(senderId, userNo, md5Info, user, new UserHelper.UserLegalCallback() {
                @Override
                public void onResult(int isLegal) {
                    long msgId = kMessage.msgId();
                    if (kMessage.conversationType() != 1) {
                        msgLegalCallback.onResult(msgId, LEAGAL_TRUE);
                    } else {

                        msgLegalCallback.onResult(msgId, isLegal);
                    }

                }
            });
        }
    }


    /**
     * The list must be non-empty because of get(0). The network phase runs first and its full
     * result list then drives deletion and saving. callback fires once, either from dbSaveMessages
     * or from the no-save branch.
     */
    public static void dealRecMessage2(final List<KMessage> kMessageList, final DealMsgCallback callback) {
        LogUtils.fileLogd(TAG, "dealRecMessage2--- " + kMessageList.size());
        netRequestIdNeed(kMessageList, new ArrayList<NetResultBean>(), kMessageList.get(0), 0, kMessageList.size(), new MsgsNetOpCallback() {
            @Override
            public void onResult(List<NetResultBean> netResultBeans) {
                List<NetResultBean> netResultBeansNeedDb = new ArrayList<>();
                List<String> idNeedDelete = new ArrayList<>();
                LogUtils.fileLogd(TAG, "dealRecMessage2---onResult: " + netResultBeans.size());
                for (NetResultBean netResultBean :
                        netResultBeans) {
                    LogUtils.fileLogd(TAG, "dealRecMessage---netResultBeans: " + netResultBean.toString());
                    int status = netResultBean.getSaveMsgStatus();
                   // Status 1 goes on to be saved. Status 2 (duplicate or illegal) is deleted from
                   // the temp table. Any other status, 3 from a failed HTTP call, is only logged,
                   // so that message is neither deleted nor saved.
                   if (status == 1){
                       netResultBeansNeedDb.add(netResultBean);
                   }else if (status == 2){
                       LogUtils.fileLogd(TAG, "dealRecMessage---!SECCESS netResultBeans: " + netResultBean.toString());
                       idNeedDelete.add(""+netResultBean.getkMessage().msgId());
                   }else {
                       LogUtils.fileLogd(TAG, "dealRecMessage FAIL_UN_CONFORM netResultBean: " + netResultBean.toString());
                   }
                }
                LogUtils.fileLogd(TAG, "dealRecMessage deleteMsgIds.size(): " + idNeedDelete.size());

                if (idNeedDelete.size()>0){
                    // The delete runs before saving starts and outside the save transaction, so it
                    // stays in effect even if dbSaveMessages later rolls back.
                    ConfirmHelper.deleteTempMsg(idNeedDelete.toArray(new String[idNeedDelete.size()]));
                }


                if (netResultBeansNeedDb.size()>0){
                    dbSaveMessages(netResultBeansNeedDb, callback);
                }else{
                    LogUtils.fileLogd(TAG, "dealRecMessage2--netResultBeansNeedDb.size() ==0 ");
                    // With nothing to save, the batch counts as successful unless a logout is in
                    // progress, and both lists are null.
                    callback.onResult(!ImStoreParamUtils.isIsLogouting(),null,null);
                }

                }
        });


    }

    /**
     * Saves all confirmed messages atomically. Any thrown exception rolls back every insert and
     * temp-table delete in the batch. The callback gets the saved messages plus hint messages, and
     * the system messages, or nulls on failure.
     */
    private static void dbSaveMessages(final List<NetResultBean> netResultBeansNeedDb, final DealMsgCallback callback) {
        LogUtils.fileLogdln(TAG, "dbSaveMessages---netResultBeansNeedDb:  " + netResultBeansNeedDb);
        List<KMessage> needSaveMsg = new ArrayList<>();
        List<SystemMessage> systemMessageList = new ArrayList<>();
        MsgDbHelper msgDbHelper = DbManager.getInstance().getMsgDbHelper();
        if (null == msgDbHelper) {
            // Like the closed-database branch below, this branch reports failure to the callback.
            callback.onResult(false, null, null);
            return;
        }
        SQLiteDatabase db = msgDbHelper.getWritableDb();
        if (null == db || !db.isOpen()) {
            LogUtils.fileLogdln(TAG, "dbSaveMessages---if ");
            callback.onResult(false, null, null);
            return;
        }
        MsgTbManager msgTbManager = new MsgTbManager(msgDbHelper);
        ConversationTbManager conversationTbManager = new ConversationTbManager(msgDbHelper);
        SystemMsgTbManager systemMsgTbManager = new SystemMsgTbManager(msgDbHelper);
        TempMessageTbManager tempMessageTbManager = new TempMessageTbManager(msgDbHelper);
        boolean result = true;

        // Every table manager call below takes this db handle, so all writes fall under this one
        // transaction.
        db.beginTransaction();
        try {
            for (NetResultBean netResultBean :
                    netResultBeansNeedDb) {
                KMessage kMessage =netResultBean.getkMessage();

                // Passes on the friend User and the group info gathered during the network phase,
                // which command handling needs when it changes user data.
                SaveMsgBean resultBean =  saveRecMessage2(db,msgTbManager,systemMsgTbManager,conversationTbManager,kMessage,netResultBean.getUserCommit(),netResultBean.getInfo());
                long status = resultBean.getSaveMsgStatus();
                if(status == 1L){
                    needSaveMsg.add(kMessage);
                    List<KMessage> hintMsgs =resultBean.getHintMsgs();
                    SystemMessage systemMessage =resultBean.getSysMsg();

                    // Hint messages created for a command go in the same needSave list right after
                    // their source message.
                    if(hintMsgs!=null&&hintMsgs.size()>0){
                        needSaveMsg.addAll(hintMsgs);
                    }
                    if (systemMessage!=null){
                        systemMessageList.add(systemMessage);
                    }

                }else if(status == 3L){
                    // a failed cmd message stays in the temp table, a failed common message aborts the batch
                    if (kMessage.msgType() != 7){
                        throw new Exception("dbSaveMessages commonMsg save fail");
                    }

                }

                // The temp row is deleted inside the transaction for status 1 and 2. A rollback
                // therefore restores it along with the undone inserts.
                if (status != 3L){
                    tempMessageTbManager.deleteMsgOp(db,kMessage.msgId());
                }
            }


            // Without this mark, endTransaction in finally rolls back instead of committing. So
            // reaching it is the only way any of the batch persists.
            db.setTransactionSuccessful();

        }catch (Exception e){
            result = false;
            // On failure the lists are nulled so the callback never reports messages whose inserts
            // were rolled back.
            needSaveMsg =null;
            systemMessageList = null;
            LogUtils.fileLoge(TAG, "dbSaveMessages Exception: " + e.getMessage());

        }finally {

            // endTransaction is called only while the database is still open. This avoids calling
            // it on a closed handle.
            if (db.isOpen()) {
                db.endTransaction();
            }
            // The helper's database is closed after every batch, whether it succeeded or failed.
            msgDbHelper.closeDb();
            // Even a committed batch is reported as failed when a logout is in progress. Example:
            // commit succeeds and isIsLogouting() is true, so result becomes false.
            result = !ImStoreParamUtils.isIsLogouting() && result;
            LogUtils.logi(TAG, "dbSaveMessages---finally res:" + result);
            callback.onResult(result, needSaveMsg, systemMessageList);
        }


    }


    /**
     * Receives one NetResultBean per message, in input order.
     */
    public interface MsgsNetOpCallback{
        void onResult(List<NetResultBean> netResultBeans);
    }

    /**
     * status is 1 (proceed to save), 2 (drop) or 3 (request failed). commit and info are filled
     * only by the add-friend and group-query successes.
     */
    public interface MsgNetOpCallback{
        void onResult(int status,User commit,GroupAndMemberInfo info);
    }


    /**
     * Same sequential recursion as the batch isMsgLegal. The shared netResultBeans list grows by
     * one entry per callback and is delivered once index maxIndex - 1 finishes.
     */
    private static void netRequestIdNeed(final List<KMessage> messageList, final List<NetResultBean> netResultBeans, final KMessage kMessage, final int currentIndex, final int maxIndex, final MsgsNetOpCallback msgsNetOpCallback) {
        LogUtils.logi(TAG,"netRequestIdNeed---currentIndex: "+currentIndex+" maxIndex:"+maxIndex);
        netRequestIdNeed(kMessage, new MsgNetOpCallback() {
            @Override
            public void onResult(int status, User commit, GroupAndMemberInfo info) {
                LogUtils.fileLogd(TAG, "netRequestIdNeed-----onResult---currentIndex: "+currentIndex+" maxIndex:"+maxIndex+" saveMsgStatus:"+status);

                // Each bean pairs the message with its status and any network data, which
                // dbSaveMessages later reads back through getUserCommit and getInfo.
                netResultBeans.add(new NetResultBean(kMessage,  status, commit,info));

                 if (currentIndex == maxIndex - 1) {
                    msgsNetOpCallback.onResult(netResultBeans);
                } else {
                    netRequestIdNeed(messageList, netResultBeans, messageList.get(currentIndex + 1), currentIndex + 1, maxIndex, msgsNetOpCallback);
                }


            }
        });

    }

    /**
     * Decides one message's status through synchronous or asynchronous branches. Each branch calls
     * netOpCallback exactly once.
     */
    private static void netRequestIdNeed(final KMessage msg, final MsgNetOpCallback netOpCallback) {

        DbManager dbManager = DbManager.getInstance();

        // A message already stored under the same msgId and msgType counts as a duplicate. It gets
        // status 2 without any legality check.
        if (dbManager.getMsgTbManager().searchMsgByMsgId(msg.msgId(), msg.msgType()) != null) {
            LogUtils.fileLoge(TAG, "netRequestIdNeed 重复收到数据:  " + msg);
            netOpCallback.onResult(2, null, null);
        } else{
            isMsgLegal(msg, new MsgLegalCallback() {
                @Override
                public void onResult(long msgId, int isLegal) {
                    LogUtils.fileLogiln(TAG, "netRequestIdNeed isMsgLegal  msgId: " + msgId + "  isLegal: " + isLegal);
                    // Illegal messages get status 2, so dealRecMessage2 deletes them from the temp
                    // table. This covers every type outside 1 to 8.
                    if (isLegal == LEAGAL_FALSE) {
                        netOpCallback.onResult(2, null, null);
                        return;
                    }

                    // Only command messages (type 7) may need a server call. All other legal types
                    // proceed with status 1.
                    if (7 != msg.msgType()) {
                        netOpCallback.onResult(1, null, null);
                        return;
                    }
                    KCmdMsgBody msgBody = (KCmdMsgBody) msg.msgBody();
                    JsonObject cmdBody = JsonUtil.toJsonObject(msgBody.cmdBody());
                    final int cmdType = msgBody.cmdType();
                    switch (cmdType) {
                        case 12:
                        case 14: {
                            // For cmdType 14 the friend request is sent only when the option
                            // equals 1. Any other option proceeds with status 1 and no request.
                            if (cmdType == 14) {
                                int option = CmdBodyHelper.getOption(cmdBody);
                                if (option != 1) {
                                    netOpCallback.onResult(1, null, null);
                                    return;
                                }
                            }

                            String remarkName = "";
                            long friendGroupNo = 0;
                            String remoteNo;
                            if (cmdType == 12) {
                                remoteNo = CmdBodyHelper.getRemoteNoByApply(cmdBody);
                            } else {
                                remoteNo = CmdBodyHelper.getRemoteNoByResponse(cmdBody);

                                // For cmdType 14 the remark name and friend group number come from
                                // the stored system message of type 10 whose unique id is the
                                // sender id. If none exists, they stay at "" and 0.
                                SystemMessage systemMessage = DbManager.getInstance().getSystemMsgTbManager().searchSystemMsgByUniqueId("" + msg.senderId(), 10);
                                if (null != systemMessage) {
                                    JsonObject systemMsgData = JsonUtil.toJsonObject(systemMessage.getData());
                                    remarkName = FriendInviteHelper.getRemarkName(systemMsgData);
                                    friendGroupNo = FriendInviteHelper.getFriendGroupNo(systemMsgData);
                                }

                            }

                            // Copied into final locals so the anonymous callback can place them
                            // into the commit User.
                            final String finalRemoteNo = remoteNo;
                            final String finalRemarkName = remarkName;
                            final long finalFriendGroupNo = friendGroupNo;
                            // remoteNo comes from getRemoteNoByApply for type 12 and from
                            // getRemoteNoByResponse for type 14. On success, the commit User
                            // carries the number, remark and group number for changeUserDbIfNeed.
                            ImsdkHttpProxy.getImsdkHttpProxy().addFriend(remoteNo, friendGroupNo, remarkName, false, false, new ImsdkHttpProxy.HttpResCallback() {
                                @Override
                                public void onSuccess() {
                                    LogUtils.fileLogiln("netRequestIdNeed 重复收到数据:  " + msg);
                                    User commit = new User();
                                    commit.setImUserNo(finalRemoteNo);
                                    commit.setMarkName(finalRemarkName);
                                    commit.setFriendGroupNo(finalFriendGroupNo);
                                    netOpCallback.onResult(1, commit, null);
                                }

                                @Override
                                public void onFail(String errorInfo) {
                                    LogUtils.fileLogiln("ImsdkHttpProxy.getImsdkHttpProxy().onFail :  " + errorInfo + "\n---" + msg);
                                    // A failed request yields status 3, so the message is neither
                                    // saved nor deleted from the temp table.
                                    netOpCallback.onResult(3, null, null);
                                }
                            });
                            break;
                        }
                        case 15: {
                            String remoteNo = CmdBodyHelper.getRemoteNoByApply(cmdBody);
                            // cmdType 15 needs a successful deleteFriend call before saving. A
                            // failure gives status 3, as with addFriend.
                            ImsdkHttpProxy.getImsdkHttpProxy().deleteFriend(remoteNo, new ImsdkHttpProxy.HttpResCallback() {
                                @Override
                                public void onSuccess() {

                                    netOpCallback.onResult(1, null, null);
                                }

                                @Override
                                public void onFail(String errorInfo) {
                                    LogUtils.fileLoge(TAG, "ImsdkHttpProxy.getImsdkHttpProxy().deleteFriend.onFail :  " + errorInfo + "\n---" + msg);
                                    netOpCallback.onResult(3, null, null);
                                }
                            });

                            break;
                        }
                        case 18: {
                            int option = CmdBodyHelper.getOption(cmdBody);
                            long applyUserId = CmdBodyHelper.getApplyUserId(cmdBody);
                            // The group is queried only when the option is 1 and the apply user id
                            // matches the persisted current user id. The returned
                            // GroupAndMemberInfo travels in the bean to the save step.
                            if (option == 1 && applyUserId == ImStoreParamUtils.getPersistentUserId()) {
                                String groupId = CmdBodyHelper.getGroupId(cmdBody);
                                ImsdkHttpProxy.getImsdkHttpProxy().groupQuery(groupId, new ImsdkHttpProxy.GroupQueryCallback() {
                                    @Override
                                    public void onSuccess(GroupAndMemberInfo initByChatGroupEntity) {
                                        netOpCallback.onResult(1, null, initByChatGroupEntity);
                                    }

                                    @Override
                                    public void onFail(String errorInfo) {
                                        LogUtils.logi(TAG, "ImsdkHttpProxy().groupQuery fail---errorInfo: " + errorInfo);
                                        LogUtils.fileLogiln("ImsdkHttpProxy.getImsdkHttpProxy().groupQuery.onFail :  " + errorInfo + "\n---" + msg);
                                        netOpCallback.onResult(3, null, null);
                                    }
                                });
                            } else {
                                netOpCallback.onResult(1, null, null);
                            }

                            break;
                        }
                        case 16:
                        case 22:
                        case 23: {
                            // For cmdTypes 16, 22 and 23 the sender must be a member of the
                            // message's group. A non-member gets status 2 and is dropped, not
                            // retried.
                            ChatGroupHelper.isGroupMember(msg.getGroupId(), msg.senderId(), new OperationLisener() {
                                @Override
                                public void result(boolean success) {
                                    if (!success) {
                                        LogUtils.fileLogiln(TAG, "转让群,但不是群成员" + msg);
                                        netOpCallback.onResult(2, null, null);
                                    } else {
                                        netOpCallback.onResult(1, null, null);
                                    }
                                }

                                @Override
                                public void getDataFormSrv(boolean success) {
                                }
                            });
                            break;
                        }
                        // Any other command type needs no server work and proceeds with status 1.
                        default: {
                            netOpCallback.onResult(1, null, null);
                            break;
                        }
                    }

                }
            });
        }

    }

    /**
     * Dispatches by msgType: 7 goes to command saving, and 1 to 6 plus 8 go to common saving. Runs
     * inside dbSaveMessages' transaction, so any thrown exception aborts the whole batch.
     */
    public static SaveMsgBean  saveRecMessage2(final SQLiteDatabase sqLiteDatabase, final MsgTbManager msgTbManager, final SystemMsgTbManager systemMsgTbManager, final ConversationTbManager conversationTbManager, KMessage kMessage, User user, GroupAndMemberInfo info) throws Exception {
        LogUtils.fileLogdln(TAG, "saveRecMessage2 kMessage:  " + kMessage);
        int msgType = kMessage.msgType();
        switch (msgType) {
            case 7:
                return dealRecCmdMsg2(sqLiteDatabase, msgTbManager, systemMsgTbManager, conversationTbManager, kMessage,user,info);

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:

                return dealRecCommonMsg2(sqLiteDatabase, msgTbManager, conversationTbManager, kMessage);
            default:
                // Only messages with status 1 reach here, and those passed isMsgLegal, which
                // rejects every other type. Any other type still throws and rolls the batch back.
                throw new NullPointerException();
        }


    }


    /**
     * Returns a SaveMsgBean with only a status and no hint or system messages. dbSaveMessages
     * null-checks those fields for that reason.
     */
    private static SaveMsgBean dealRecCommonMsg2(SQLiteDatabase sqLiteDatabase, final MsgTbManager msgTbManager, final ConversationTbManager conversationTbManager, KMessage kMessage) throws Exception {
        LogUtils.fileLogdln(TAG, "dealRecCommonMsg2 kMessage:  " + kMessage.msgId());
        if (kMessage.msgType() != 8) {

            long autoId =  MsgAndRecentManager.addMsgAndAddOrUpdateConversationOp(sqLiteDatabase,msgTbManager,conversationTbManager, kMessage, false, false, true);
            // addMsgAndAddOrUpdateConversationOp returns the new row id, -1 on failure or -2 for a
            // duplicate. The autoId is written back only when it is a real row id.
            if (autoId != -1 && autoId != -2){

                kMessage.setAutoId(autoId);
            }
            int status = 1;

            // -1 maps to status 3, which makes dbSaveMessages throw for non-command messages. -2
            // maps to status 2, so the temp row is removed but nothing is added to needSave.
            if(autoId==-1){
                status = 3;
            }else if(autoId==-2){
                status = 2;
                LogUtils.fileLogdln(TAG, "saveRecCommonMsgIfLegal 重复收到数据:  " + kMessage);
            }

            return new SaveMsgBean(status);

        } else {
           // Type 8 messages go to saveRecRecallMsg2, and its return value is used directly as the
           // bean status.
           return new SaveMsgBean(MsgAndRecentManager.saveRecRecallMsg2(kMessage));

        }
    }

    /**
     * Parses the command body once and passes both the typed body and its JSON form on to the
     * storage step.
     */
    private static SaveMsgBean dealRecCmdMsg2(SQLiteDatabase sqLiteDatabase, final MsgTbManager msgTbManager, final SystemMsgTbManager systemMsgTbManager, final ConversationTbManager conversationTbManager, final KMessage msg, User user, GroupAndMemberInfo info) throws  Exception {
        //处理cmd消息
        KCmdMsgBody msgBody = (KCmdMsgBody) msg.msgBody();
        JsonObject cmdBody = JsonUtil.toJsonObject(msgBody.cmdBody());
        return realSaveRecAddCmdMsg2(sqLiteDatabase, systemMsgTbManager, msgTbManager, conversationTbManager, msg, msgBody, cmdBody,user,info);

    }

    /**
     * Stores one command message and its side effects in order: the message row, the system
     * message, a conversation update, hint messages, user data and dynamic reply. Every failure
     * throws, so the caller's transaction rolls back all of them.
     */
    public static SaveMsgBean realSaveRecAddCmdMsg2(SQLiteDatabase sqLiteDatabase, final SystemMsgTbManager systemMsgTbManager, final MsgTbManager msgTbManager, final ConversationTbManager conversationTbManager, final KMessage message, KCmdMsgBody msgBody, JsonObject cmdBody, User user, GroupAndMemberInfo info) throws Exception {
        final SystemMessage systemMessage = SysMsgHelper.createrSysMsgByRecCmdmsg(message);
        final int cmdType = msgBody.cmdType();

        // Attributes are derived from the cmdType and the system message built from this message.
        // They are set on the message before insertion so they are stored with it.
        final Map<String, Object> cmdAttr = CmdMsgManager.getCmdMsgAttrs(cmdType, systemMessage, false);

        if (null != cmdAttr && cmdAttr.size() > 0) {
            message.setAttrs(cmdAttr);
        }
        LogUtils.fileLogdln(TAG, "realSaveRecAddCmdMsg2 msg:  " + (message));

        // The command row is inserted first because its autoId is needed for the conversation
        // update below. -1 aborts at once.
        long autoId = msgTbManager.addMsgOp(sqLiteDatabase, message);
        if (-1 == autoId) {
            throw new Exception("saveRecAddCmdMsg --cmd-- addMsgOp fail");
        }

        if (null != systemMessage) {
            LogUtils.fileLogiln( "realSaveRecAddCmdMsg sysMsg:  "+systemMessage);
            LogUtils.logi(TAG, "saveRecAddCmdMsg before sysMsg:" + " " + systemMessage.toString());

            if (!systemMsgTbManager.addOrUpdateSystemMsgOp(sqLiteDatabase, systemMessage, true)) {
                throw new Exception("saveRecAddCmdMsg -- updateSystemMsg fail");
            }
        }


        // The conversation is updated with this message's autoId only when the message is a system
        // message and a system message was created. A false return from the update throws.
        if (message.isSysMsg() && systemMessage != null&&!KConversationManager.getInstance().addOrUpdateConversationOp(sqLiteDatabase, conversationTbManager, message.conversationId(), message.conversationType(),autoId, -1L)) {
            throw new Exception("saveRecAddCmdMsg -- addOrUpdateConversationOp fail");
        }


        // Each hint message gets its own row and autoId. The conversation is then updated once,
        // with the last hint in the list.
        List<KMessage> hintMsgList = KMessageHelper.createHintMsgIfNeed(message);
        if (hintMsgList.size() > 0) {
            for (KMessage kMessage : hintMsgList) {
                long temp = msgTbManager.addMsgOp(sqLiteDatabase, kMessage);
                if (-1 == temp) {
                    throw new Exception("saveRecAddCmdMsg --hint-- addMsgOp fail");
                }
                kMessage.setAutoId(temp);
            }
            MsgAndRecentManager.addOrUpdateConversationOp(sqLiteDatabase, hintMsgList.get(hintMsgList.size() - 1), false);
        }


        // Passes the friend User and group info from the network phase. A return value of 0
        // throws, so user-data changes can't commit without the message rows.
        if (0 == CmdMsgManager.changeUserDbIfNeed(DbManager.getInstance(), message,user,info)) {
            throw new Exception("saveRecAddCmdMsg -- changeUserDbIfNeed fail");
        }
        if (!CmdMsgManager.dealDynamicReplyIfNeed(message, msgBody, cmdBody)) {
            throw new Exception("saveRecAddCmdMsg -- dealDynamicReplyIfNeed fail");
        }

        // Insert failures throw above, so a returned bean carries status 1 together with the hint
        // list and system message that dbSaveMessages collects.
        return new SaveMsgBean(autoId == -1 ? 3L : 1L, hintMsgList, systemMessage);

    }




    public interface DealMsgCallback2{
        void onResult(int status,List<KMessage> needSave,SystemMessage systemMessage);
    }

    /**
     * Receives (msgId, legality code) pairs in the same order as the checked list.
     */
    public interface MsgsLegalCallback {
        void onResult(List<Pair<Long, Integer>> msgLegals);
    }

    public interface MsgLegalCallback {
        void onResult(long msgId, int isLegal);
    }

    /**
     * result is false when the database is missing or closed, when saving throws, or when a logout
     * is in progress. The lists are null on failure and when nothing needed saving.
     */
    public interface DealMsgCallback {
        void onResult(boolean result, List<KMessage> needSave, List<SystemMessage> systemMessageList);
    }
}
