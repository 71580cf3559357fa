/*
 * Sends protocol requests for key exchange, login, logout, chat, history and batch messages
 * through a KimInnerClient. Each public method builds an InnerMessage with KMessageCreater or
 * KMessageHelper, passes it to sendMessage, and wraps the caller's callback in a
 * SendMessageCallback that unpacks the protobuf reply. If the transport result is non-zero or no
 * reply arrives, the caller gets the transport result and reason. Otherwise the server's errorCode
 * and errorMsg from the reply body are passed through. Logout and history read the persistent user
 * id first and fail at once, without sending, when it still holds the default. Every callback is
 * null-checked before use.
 */
package ixvivex.com.kimsdk.protocol.util;

import java.util.ArrayList;
import java.util.List;

import ixvivex.com.kimsdk.SendAndRec.SendMessageCallback;
import ixvivex.com.kimsdk.common.KIMError;
import ixvivex.com.kimsdk.encryption.EncryptUtil;
import ixvivex.com.kimsdk.external.KMessageHelper;
import ixvivex.com.kimsdk.external.assistant.GetHisMsgCallback;
import ixvivex.com.kimsdk.external.assistant.LogOutCallback;
import ixvivex.com.kimsdk.external.assistant.LoginCallback;
import ixvivex.com.kimsdk.external.assistant.SendBatchMsgCallback;
import ixvivex.com.kimsdk.external.assistant.SendMsgCallback;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.manager.KimInnerClient;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;
import ixvivex.com.kimsdk.utils.ConstConfig;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.LogUtils;

import overpass.msgmanger.msg.ImMsg;

public class MessageSendHelpr {

    public static final String TAG = MessageSendHelpr.class.getSimpleName();

    /**
     * 发送key
     *
     * @param imInnerClient
     * @param receiver
     * @param key
     */
    public static void protobufKeyInfo(KimInnerClient imInnerClient, long receiver, String key, final SendMessageCallback callback) {
        //设置消息参数
        boolean reliable = true;
        // Key, get-key and login requests are all sent as message type 2 with reliable set. Logout
        // uses type 1, and chat and batch sends use type 0.
        int messageType = 2;

        // The key message carries the encryption method from EncryptUtil together with the
        // receiver.
        InnerMessage innerMessage = KMessageCreater.createKeyInfo(key, EncryptUtil.encrypt_method, receiver);
        //发送加密 key的消息
        imInnerClient.sendMessage(messageType, reliable, innerMessage, callback);
    }

    /**
     * 获取key
     */
    public static void protobufGetTheKey(KimInnerClient imClient, long receiver, boolean isForce, SendMessageCallback callback) {
        //设置消息参数
        boolean reliable = true;
        int messageType = 2;

        //获取加密配置
        int[] encryptParams = ImStoreParamUtils.getEncryptParams(isForce);
        // Indices 0 to 3 are read from the stored params, so the array from getEncryptParams must
        // hold at least four entries. The remaining settings come from static fields on
        // EncryptUtil.
        InnerMessage innerMessage = KMessageCreater.createGetTheKey(encryptParams[0], encryptParams[1], encryptParams[2], encryptParams[3], EncryptUtil.doublekey, EncryptUtil.encrypt_scale, EncryptUtil.iteration_num, receiver);
        //发送加密 key的消息
        imClient.sendMessage(messageType, reliable, innerMessage, callback);
    }

    /**
     * 登录
     */
    public static void protobuflogin(KimInnerClient imInnerClient, final String userNo, final long userId, final String imToken, String deviceNo, String appType, int kickTag, String kickDeviceNum, final LoginCallback loginCallback) {
        LogUtils.logi(TAG, "protobuflogin...");

        //设置消息参数
        boolean reliable = true;
        int messageType = 2;

        //创建innerMessage
        InnerMessage innerMessage = KMessageCreater.createLoginMsg(imToken, appType, deviceNo, kickTag, kickDeviceNum, userNo, userId);
        // The reply handler runs when the send completes. The outer parameters are final so the
        // handler can capture them.
        imInnerClient.sendMessage(messageType, reliable, innerMessage, new SendMessageCallback() {
            @Override
            public void operationComplete(long msgId, int result, String reason, InnerMessage innerMessage, long receiver) {
                // Logs which thread delivered the completion, since the handler can run later than
                // the original call.
                LogUtils.logi(TAG, "protobuflogin operationComplete thread: " + Thread.currentThread().getName());
                // On a transport failure or a missing reply, the callback gets the transport
                // result and reason, with userId reported as -1.
                if (result != 0 || innerMessage == null) {
                    if (loginCallback != null)
                        loginCallback.operationComplete(result, -1, reason);
                    return;
                }

                // The body is cast straight to LoginReply, so the reply must carry that type or
                // the cast throws.
                ImMsg.LoginReply body = (ImMsg.LoginReply) innerMessage.body();
                int errorCode = body.getErrorCode();
                String errorInfo = body.getErrorMsg();
                if (errorCode == 0) {
                    // The persistent user id is copied into the cache only when errorCode is 0, so
                    // a failed login leaves the cache untouched. The callback still gets the
                    // server code and the userId as it was passed in.
                    ImStoreParamUtils.setCacheUserId(ImStoreParamUtils.getPersistentUserId());
                }


                //透传
                if (loginCallback != null)
                    loginCallback.operationComplete(errorCode, userId, errorInfo);
            }
        });

    }

    /**
     * 退出
     */
    public static void protobuflogout(KimInnerClient imInnerClient, final LogOutCallback logOutCallback) {
        //设置消息参数
        boolean reliable = true;
        int messageType = 1;

        //获取用户
        long myId = ImStoreParamUtils.getPersistentUserId();
        // When no user id has been persisted, the callback gets EMPTY_USER_ERROR and no request is
        // built or sent.
        if (myId == ConstConfig.USER_ID_DEFAULT) {
            // 失败回调
            if (logOutCallback != null)
                logOutCallback.operationComplete(KIMError.EMPTY_USER_ERROR, "发送失败");
            return;
        }

        //创建innerMessage
        InnerMessage innerMessage = KMessageCreater.createLogOutMsg(myId);
        imInnerClient.sendMessage(messageType, reliable, innerMessage, new SendMessageCallback() {
            @Override
            public void operationComplete(long msgId, int result, String reason, InnerMessage innerMessage, long receiver) {
                // A real reply yields the server's own code and message. The else branch passes on
                // the transport result and reason instead.
                if (result == 0 && innerMessage != null) {
                    ImMsg.LogOutReply body = (ImMsg.LogOutReply) innerMessage.body();

                    int errorCode = body.getErrorCode();
                    String errorInfo = body.getErrorMsg();

                    if (logOutCallback != null) {
                        logOutCallback.operationComplete(errorCode, errorInfo);
                    }

                } else {
                    if (logOutCallback != null) {
                        logOutCallback.operationComplete(result, reason);
                    }
                }
            }
        });

    }

    /**
     * 发消息
     */
    public static void protobufSendMsg(KimInnerClient imInnerClient, boolean reliable, KMessage msg, SendMsgCallback callback) {
        // Converts the public KMessage into the wire form, then hands off to the private overload.
        // That overload takes its arguments in a different order, with the callback before the
        // message.
        InnerMessage innerMessage = KMessageHelper.KMessage2InnerMessage(msg);
        //发送请求
        protobufSendMsg(imInnerClient, reliable, callback, innerMessage);
    }


    private static void protobufSendMsg(KimInnerClient imInnerClient, boolean reliable, final SendMsgCallback sendMsgCallback, InnerMessage sendInnerMessage) {

        //设置消息参数
        int messageType = 0;

        // Chat messages use type 0, while reliable is chosen by the caller.
        imInnerClient.sendMessage(messageType, reliable, sendInnerMessage, new SendMessageCallback() {
            @Override
            public void operationComplete(long oldMsgId, int result, String reason, InnerMessage replyInnerMessage, long receiver) {
                LogUtils.logi(TAG, " sendTextMsg  msgId:" + oldMsgId + " success:" + result);
                if (result == 0 && replyInnerMessage != null) {
                    LogUtils.logi(TAG, " sendTextMsg  replyInnerMessage:" + replyInnerMessage.toString());
                    //拿到回复
                    ImMsg.MsgSendReply msgSendReply = (ImMsg.MsgSendReply) replyInnerMessage.body();
                    int errorCode = msgSendReply.getErrorCode();
                    String errorInfo = msgSendReply.getErrorMsg();

                    // On success the callback gets the server-assigned msgId and receive time. On
                    // a server error the msgId is reported as 0, but the receive time from the
                    // reply is still passed.
                    if (errorCode == 0) {
                        //成功
                        if (sendMsgCallback != null) {
                            sendMsgCallback.operationComplete(errorCode, msgSendReply.getMsgId(), msgSendReply.getServiceRecvTime(), errorInfo);
                        }
                    } else {
                        if (sendMsgCallback != null) {
                            sendMsgCallback.operationComplete(errorCode, 0, msgSendReply.getServiceRecvTime(), errorInfo);
                        }
                    }
                } else {
                    // 发送失败
                    if (sendMsgCallback != null) {
                        // A transport failure reports 0 for both the msgId and the receive time.
                        sendMsgCallback.operationComplete(result, 0, 0, reason);
                    }
                }
            }
        });

    }

    /**
     * 获取历史消息
     *
     * @param minMsgId 最小消息id
     */
    public static void protobufGetHisMsg(KimInnerClient imInnerClient, int targetType, long targetId, String groupId, long minMsgId, int count, final GetHisMsgCallback getHisMsgCallback) {
        //需要自己的id
        final long myUserId = ImStoreParamUtils.getPersistentUserId();
        // This check stops the request from being sent without a sender id, reporting a null list
        // with EMPTY_USER_ERROR.
        if (myUserId == ConstConfig.USER_ID_DEFAULT) {
            // 失败回调
            if (getHisMsgCallback != null)
                getHisMsgCallback.operationComplete(KIMError.EMPTY_USER_ERROR, "发送失败", null);
            return;
        }


        //创建innerMessage
        InnerMessage innerMessage = KMessageCreater.createGetHisMsg(targetType, targetId, groupId, minMsgId, count, myUserId);
        // Unlike the other requests, this uses the sendMessage overload that takes only the
        // message and callback, with no message type or reliable flag.
        imInnerClient.sendMessage(innerMessage, new SendMessageCallback() {
            @Override
            public void operationComplete(long msgid, int result, String reason, InnerMessage replyInnerMessage, long receiver) {
                LogUtils.logi(TAG, msgid + " 获取历史消息" + "  reslut:" + result);
                if (result == 0 && replyInnerMessage != null) {
                    ImMsg.GetHisMessageReply getHisMessageReply = (ImMsg.GetHisMessageReply) replyInnerMessage.body();
                    int errorCode = getHisMessageReply.getErrorCode();
                    String errorInfo = getHisMessageReply.getErrorMsg();
                    if (errorCode == 0) {
                        int size = getHisMessageReply.getMsgListCount();
                        // A successful reply with no entries gives an empty list, not null. A null
                        // list only ever signals an error. For example, a count of 0 returns a new
                        // empty ArrayList with errorCode 0.
                        if (size <= 0) {
                            if (getHisMsgCallback != null)
                                getHisMsgCallback.operationComplete(errorCode, errorInfo, new ArrayList<KMessage>());
                            return;
                        }
                        List<ImMsg.MsgEntity> msgListList = getHisMessageReply.getMsgListList();
                        // The list is presized to the entry count reported by the reply.
                        List<KMessage> msgs = new ArrayList<>(size);
                        // msgId
                        StringBuilder sb = new StringBuilder();
                        // Each entry is converted with myUserId, and its id is appended to one log
                        // line. Ids 101 and 102 would log as "101 102 ".
                        for (ImMsg.MsgEntity msgEntity : msgListList) {
                            sb.append(msgEntity.getMsgId()).append(" ");
                            KMessage msg = KMessageHelper.msgEntity2KMessagee(msgEntity, myUserId);
                            msgs.add(msg);
                        }
                        LogUtils.logi(TAG, msgid + " 获取历史消息  msgids: " + sb);
                        if (getHisMsgCallback != null)
                            getHisMsgCallback.operationComplete(errorCode, errorInfo, msgs);
                    } else {
                        if (getHisMsgCallback != null)
                            getHisMsgCallback.operationComplete(errorCode, errorInfo, null);
                    }

                } else {
                    // 失败回调
                    if (getHisMsgCallback != null)
                        getHisMsgCallback.operationComplete(result, reason, null);
                }
            }
        });
    }

    /**
     * Chooses the wire form for a message. A non-batch message goes through KMessage2InnerMessage.
     * A batch message gets batch type 1 when conversationType is 3, and 2 for any other value. For
     * example, conversationType 1 gives 2.
     */
    public static InnerMessage getInnerMessage(KMessage msg) {
        if (!msg.isBatchSend())
            return KMessageHelper.KMessage2InnerMessage(msg);
        return KMessageCreater.createBatchSendMsg((msg.conversationType() == 3) ? 1 : 2,
                KMessageHelper.kMessage2MsgEntity(msg),
                msg.senderId(), msg.getBatchReceiver());

    }


    /**
     * Unlike getInnerMessage, the batch type here comes from the caller rather than being worked
     * out from the conversation type.
     */
    public static void protobufBatchSendMsg(KimInnerClient imInnerClient, int batchSendType, boolean reliable, final KMessage msg, final SendBatchMsgCallback sendBatchMsgCallback) {
        //设置消息参数
        int messageType = 0;

        //创建innerMessage
        InnerMessage sendInnerMessage = KMessageCreater.createBatchSendMsg(batchSendType, KMessageHelper.kMessage2MsgEntity(msg),
                msg.senderId(), msg.getBatchReceiver());


        // Batch sends use message type 0, the same as single chat sends.
        imInnerClient.sendMessage(messageType, reliable, sendInnerMessage, new SendMessageCallback() {
            @Override
            public void operationComplete(long oldMsgId, int result, String reason, InnerMessage replyInnerMessage, long receiver) {
                if (result == 0 && replyInnerMessage != null) {
                    //拿到回复
                    ImMsg.BatchSendMsgReply batchSendReply = (ImMsg.BatchSendMsgReply) replyInnerMessage.body();
                    int errorCode = batchSendReply.getErrorCode();
                    String errorInfo = batchSendReply.getErrorMsg();
                    //服务器接收消息成功
                    if (errorCode == 0) {
                        // Only a zero errorCode passes the failed-user and failed-group lists from
                        // the reply. A server error passes the receive time with null lists.
                        if (sendBatchMsgCallback != null)
                            sendBatchMsgCallback.operationComplete(errorCode, errorInfo, batchSendReply.getServiceRecvTime(), batchSendReply.getFailUserList(), batchSendReply.getFailGroupUsersList());
                    } else {
                        if (sendBatchMsgCallback != null)
                            sendBatchMsgCallback.operationComplete(errorCode, errorInfo, batchSendReply.getServiceRecvTime(), null, null);
                    }
                } else {
                    // 失败回调

                    if (sendBatchMsgCallback != null)
                        sendBatchMsgCallback.operationComplete(result, reason, 0, null, null);
                }
            }
        });


    }

}
