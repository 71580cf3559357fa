/*
 * Builds outgoing protocol messages and their protobuf bodies. Request builders take a fresh id
 * from KMessageIdUtil.createUniqueId, put it in the body's request_seq and pass the finished
 * protobuf to createMessage, which measures it and attaches a head. The same id becomes the
 * InnerMessage id, so the old_request_seq that KMessageIdUtil.parseMsgId reads from a reply points
 * back to its request; the heartbeat is the exception and uses -1. Content builders return bare
 * ImMsg bodies for createMsgEntity, whose entity can then go into createBatchSendMsg. The class
 * keeps no state beyond constants.
 */
package ixvivex.com.kimsdk.protocol.util;

import android.text.TextUtils;
import android.util.Pair;

import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

import ixvivex.com.kimsdk.protocol.BodyInfo.BodyOtherInfo;
import ixvivex.com.kimsdk.protocol.BodyInfo.ConversationType;
import ixvivex.com.kimsdk.protocol.BodyInfo.MsgKinds;
import ixvivex.com.kimsdk.protocol.Head;
import ixvivex.com.kimsdk.protocol.HeadInfo.MsgCommand;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;
import ixvivex.com.kimsdk.protocol.message.KInnerMessage;
import ixvivex.com.kimsdk.utils.LogUtils;

import overpass.msgmanger.msg.ImMsg;

public class KMessageCreater {
    /**
     * Log tag used by createConfirmMsg.
     */
    public static final String TAG = KMessageCreater.class.getSimpleName();
    /**
     * Fixed limit placed in each GetMsg body; callers of createGetMsg cannot change it.
     */
    public static final int GetMsg_limit = 5;

    /**
     * Serializes the body once only to learn its size, then passes that size, narrowed to a short,
     * to the head builder. The size stays exact only up to 32767 bytes, and body must not be null.
     */
    public static InnerMessage createMessage(long msgId, short msg_cmd, long init_userid, MessageLite body) {
        Head head = MessageHelper.createHead(msg_cmd, init_userid, (short) body.toByteArray().length);
        return new KInnerMessage(msgId, head, body);
    }

    /**
     * 创建心跳包请求
     */
    public static InnerMessage createHeartBeat(long userId, int detector) {
        ImMsg.HeartBeat msg = ImMsg.HeartBeat.newBuilder()
                .setUserId(userId)
                .setDetector(detector)
                .build();
        // Uses -1 because no request_seq is set. parseMsgId has no heartbeat-reply case and also
        // yields -1 for such a reply.
        return createMessage(-1L, MsgCommand.kHeartBeat, userId, msg);
    }

    /**
     * 请求密钥信息
     */
    public static InnerMessage createKeyInfo(String devNum, int encryption, long userId) {
        // The one id serves as both the message id and the request_seq, so a KeyInformationReply
        // carrying it in old_request_seq maps back to this request.
        long uniqueId = KMessageIdUtil.createUniqueId();
        ImMsg.KeyInformation keyInfo = ImMsg.KeyInformation.newBuilder()
                .setDeviceNum(devNum)
                .setUserId(userId)
                .setEncryptMethod(encryption)
                .setRequestSeq(uniqueId)
                .build();
        return createMessage(uniqueId, MsgCommand.KeyInfo, userId, keyInfo);
    }

    /**
     * 请求获取密钥
     */
    public static InnerMessage createGetTheKey(int encryptCb2, int encryptIndex, int decodeCb2, int decodeIndex,
            int doublekey, int encryptScale, int iterationNum, long userId) {
        long uniqueId = KMessageIdUtil.createUniqueId();
        ImMsg.GetTheKey msg = ImMsg.GetTheKey.newBuilder()
                .setUserId(userId)
                .setEncryptCb2(encryptCb2)
                .setEncryptIndex(encryptIndex)
                .setDecodeCb2(decodeCb2)
                .setDecodeIndex(decodeIndex)
                .setDoublekey(doublekey)
                .setEncryptScale(encryptScale)
                .setIterationNum(iterationNum)
                .setRequestSeq(uniqueId)
                .build();
        return createMessage(uniqueId, MsgCommand.kGetTheKey, userId, msg);
    }

    /**
     * 请求获取新密钥
     */
    public static InnerMessage createGetNewKey(int encryptCb2, int encryptIndex, int decodeCb2, int decodeIndex,
            int doublekey, int encryptScale, int iterationNum, long userId) {
        long uniqueId = KMessageIdUtil.createUniqueId();
        ImMsg.GetTheKey msg = ImMsg.GetTheKey.newBuilder()
                .setUserId(userId)
                .setEncryptCb2(encryptCb2)
                .setEncryptIndex(encryptIndex)
                .setDecodeCb2(decodeCb2)
                .setDecodeIndex(decodeIndex)
                .setDoublekey(doublekey)
                .setEncryptScale(encryptScale)
                .setIterationNum(iterationNum)
                .setRequestSeq(uniqueId)
                .build();
        // Builds the same GetTheKey body as createGetTheKey. Only the head command differs (96
        // instead of 91), and parseMsgId reads the reply as GetNewKeyReply.
        return createMessage(uniqueId, MsgCommand.kGetNewKey, userId, msg);
    }

    /**
     * 请求新密钥确认
     */
    public static InnerMessage createNewKeyConfirm(long userId) {
        long uniqueId = KMessageIdUtil.createUniqueId();
        ImMsg.NewKeyConfirm msg = ImMsg.NewKeyConfirm.newBuilder()
                .setUserId(userId)
                .setRequestSeq(uniqueId)
                .build();
        return createMessage(uniqueId, MsgCommand.kNewKeyConfirm, userId, msg);
    }

    /**
     * 请求登录
     */
    public static InnerMessage createLoginMsg(String token, String apptype, String deviceNum,
            int kickTag, String kickNum, String actNum, long userId) {
        long uniqueId = KMessageIdUtil.createUniqueId();
        // Protobuf string setters reject null, so token, apptype, deviceNum and actNum must all be
        // non-null.
        ImMsg.Login.Builder loginBuilder = ImMsg.Login.newBuilder()
                .setToken(token)
                .setUserId(userId)
                .setPlatform(BodyOtherInfo.Login_Platform_Android)
                .setApptype(apptype)
                .setDeviceNum(deviceNum)
                .setKickTag(kickTag)
                .setActNum(actNum)
                .setRequestSeq(uniqueId);
        // The kick device number is sent only when kickTag is 1 and kickNum is non-empty;
        // otherwise the field stays unset. For example, kickTag 0 with "abc" sends no kick device.
        if (kickTag == 1 && !TextUtils.isEmpty(kickNum)) {
            loginBuilder.setKickDeviceNum(kickNum);
        }
        ImMsg.Login login = loginBuilder.build();
        return createMessage(uniqueId, MsgCommand.kLogin, userId, login);
    }

    /**
     * 请求登出
     */
    public static InnerMessage createLogOutMsg(long userId) {
        // Uses the same platform code as the login, and its own fresh request id.
        long uniqueId = KMessageIdUtil.createUniqueId();
        ImMsg.LogOut logOut = ImMsg.LogOut.newBuilder()
                .setUserId(userId)
                .setPlatform(BodyOtherInfo.Login_Platform_Android)
                .setRequestSeq(uniqueId)
                .build();
        return createMessage(uniqueId, MsgCommand.kLogOut, userId, logOut);
    }

    /**
     * Returns a bare body, not an InnerMessage; it becomes the msgContent of createMsgEntity for
     * kind kTextMsg. ext must be non-null, because protobuf string setters reject null.
     */
    public static ImMsg.TextMsg createTextMsg(String content, String ext) {
        return ImMsg.TextMsg.newBuilder()
                .setMsgContent(content)
                .setExt(ext)
                .build();
    }

    /**
     * Pairs with kind kPicMsg in createMsgEntity. The name, both urls and ext must be non-null,
     * and width and height pass through unchecked.
     */
    public static ImMsg.PicMsg createPicMsg(String pic_name, String pic_url,
            String pic_thumbnail_url, int width, int height, String ext) {
        return ImMsg.PicMsg.newBuilder()
                .setImageName(pic_name)
                .setImageUrl(pic_url)
                .setImageThumbnailUrl(pic_thumbnail_url)
                .setImageWidth(width)
                .setImageHeight(height)
                .setExt(ext)
                .build();
    }

    /**
     * Pairs with kFileMsg. file_size is an int, so it carries sizes only within the int range.
     */
    public static ImMsg.FileMsg createFileMsg(String file_name, String file_url, int file_size, String ext) {
        return ImMsg.FileMsg.newBuilder()
                .setFileName(file_name)
                .setFileUrl(file_url)
                .setFileSize(file_size)
                .setExt(ext)
                .build();
    }

    /**
     * Pairs with kVoiceMsg; size and length pass through unchanged.
     */
    public static ImMsg.VoiceMsg createVoiceMsg(String voice_name, String voice_url, int voice_size,
            int voice_length, String ext) {
        return ImMsg.VoiceMsg.newBuilder()
                .setVoiceName(voice_name)
                .setVoiceUrl(voice_url)
                .setVoiceSize(voice_size)
                .setVoiceLength(voice_length)
                .setExt(ext)
                .build();
    }

    /**
     * Pairs with kVideo; the thumbnail url is required like the other strings.
     */
    public static ImMsg.VideoMsg createVideoMsg(String video_name, String video_url, String video_thumbnail_url,
            int video_size, int video_length, String ext) {
        return ImMsg.VideoMsg.newBuilder()
                .setVideoName(video_name)
                .setVideoUrl(video_url)
                .setVideoThumbnailUrl(video_thumbnail_url)
                .setVideoSize(video_size)
                .setVideoLength(video_length)
                .setExt(ext)
                .build();
    }

    /**
     * Pairs with kLocate; lat and lng are stored as doubles without range checks.
     */
    public static ImMsg.LocationMsg createLocationMsg(String addr, double lat, double lng, String ext) {
        return ImMsg.LocationMsg.newBuilder()
                .setAddr(addr)
                .setLat(lat)
                .setLng(lng)
                .setExt(ext)
                .build();
    }

    /**
     * Pairs with kCmd. body fills ext and newBody fills new_ext, both as given.
     */
    public static ImMsg.CmdMsg creatCmdMsg(int cmdType, String body, String newBody) {
        return ImMsg.CmdMsg.newBuilder()
                .setCmd(cmdType)
                .setExt(body)
                .setNewExt(newBody)
                .build();
    }

    /**
     * Pairs with kRecall and carries msg_id together with ext.
     */
    public static ImMsg.ReCallMsg createReCallMsg(long msg_id, String ext) {
        return ImMsg.ReCallMsg.newBuilder()
                .setMsgId(msg_id)
                .setExt(ext)
                .build();
    }

    /**
     * 创建获取消息请求
     */
    public static InnerMessage createGetMsg(long msgId, long userId) {
        // msgId goes into max_msgid, and the limit is always GetMsg_limit, which is 5.
        long uniqueId = KMessageIdUtil.createUniqueId();
        ImMsg.GetMsg getMsg = ImMsg.GetMsg.newBuilder()
                .setUserId(userId)
                .setMaxMsgid(msgId)
                .setLimit(GetMsg_limit)
                .setRequestSeq(uniqueId)
                .build();
        return createMessage(uniqueId, MsgCommand.kGetMsg, userId, getMsg);
    }

    /**
     * 创建消息确认请求
     */
    public static InnerMessage createConfirmMsg(int notifyType, long userId, List<Pair<Long, Integer>> msgIds) {
        long uniqueId = KMessageIdUtil.createUniqueId();
        // notifyType is written into the total field, not into a type field.
        ImMsg.MsgConfirm.Builder builder = ImMsg.MsgConfirm.newBuilder()
                .setUserId(userId)
                .setTotal(notifyType)
                .setRequestSeq(uniqueId);
        // msgIds must be non-null. An empty list logs a count of 0 and builds a confirm with no
        // targets.
        LogUtils.logi(TAG, "createConfirmMsg msg_ids:" + msgIds.size());
        // Each pair becomes one MsgInfo, with first as the message id and second as its msg_sign;
        // for example, (1001, 2) gives msg_id 1001 and msg_sign 2.
        for (Pair<Long, Integer> pair : msgIds) {
            LogUtils.logi(TAG, "createConfirmMsg msg_id:" + pair.first + " -- " + pair.second);
            ImMsg.MsgInfo msg = ImMsg.MsgInfo.newBuilder()
                    .setMsgId(pair.first)
                    .setMsgSign(pair.second)
                    .build();

            builder.addMsgTarget(msg);
        }

        ImMsg.MsgConfirm msgConfirm = builder.build();
        return createMessage(uniqueId, MsgCommand.kMsgConfirm, userId, msgConfirm);
    }

    /**
     * 创建群发消息请求
     */
    public static InnerMessage createBatchSendMsg(int type, ImMsg.MsgEntity entity, long userId,
            List<Pair<String, String>> receivers) {
        long uniqueId = KMessageIdUtil.createUniqueId();
        // Every target listed below receives the same entity.
        ImMsg.BatchSendMsg.Builder batchSendMsg = ImMsg.BatchSendMsg.newBuilder()
                .setSendType(type)
                .setMsg(entity)
                .setRequestSeq(uniqueId);

        // Each receiver pair becomes one TarInfo, with first as tar_id and second as
        // group_user_list. An empty list adds no targets.
        for (Pair<String, String> receiverPair : receivers) {
            ImMsg.TarInfo target = ImMsg.TarInfo.newBuilder()
                    .setTarId(receiverPair.first)
                    .setGroupUserList(receiverPair.second)
                    .build();

            batchSendMsg.addTarget(target);
        }
        return createMessage(uniqueId, MsgCommand.kBatchSendMsg, userId, batchSendMsg.build());
    }

    /**
     * Reduces the conversation type to single or group, which decides the addressing fields.
     * msgKind then decides which content field receives msgContent.
     */
    public static ImMsg.MsgEntity createMsgEntity(long msgId, long uniqueId, int msgKind,
            long senderId, long receiverId, int msgType, String groupId, String groupUsers,
            MessageOrBuilder msgContent) {
        // For example, kSingleBatch (3) becomes kSingleMsg (1), while kGroupBatch (4) or any
        // unknown value becomes kGroupMsg (2).
        int realMsgType = getEntityConversationType(msgType);

        // The send time is the current epoch milliseconds written as a string, and the receive
        // time starts at 0.
        ImMsg.MsgEntity.Builder entity = ImMsg.MsgEntity.newBuilder()
                .setMsgId(msgId)
                .setMsgKind(msgKind)
                .setSenderUserId(senderId)
                .setMsgType(realMsgType)
                .setRequestSeq(uniqueId)
                .setSendTime(System.currentTimeMillis() + "")
                .setRecvTime(0L);

        // Only the fields for the resolved type are set. receiverId is ignored for group entities,
        // and groupId and groupUsers are ignored for single ones.
        switch (realMsgType) {
            case ConversationType.kSingleMsg:
                entity.setReceiverUserId(receiverId);
                break;
            case ConversationType.kGroupMsg:
                entity.setGroupId(groupId);
                entity.setGroupUserList(groupUsers);
                break;
        }

        // msgContent must be the body type that matches msgKind, or the cast throws
        // ClassCastException. kHint and kinds without a case, such as kUnknownMsgKinds, attach no
        // content.
        switch (msgKind) {
            case MsgKinds.kHint:
                break;
            case MsgKinds.kTextMsg:
                entity.setTxtMsg((ImMsg.TextMsg) msgContent);
                break;
            case MsgKinds.kPicMsg:
                entity.setPicMsg((ImMsg.PicMsg) msgContent);
                break;
            case MsgKinds.kVoiceMsg:
                entity.setVoiceMsg((ImMsg.VoiceMsg) msgContent);
                break;
            case MsgKinds.kVideo:
                entity.setVideoMsg((ImMsg.VideoMsg) msgContent);
                break;
            case MsgKinds.kLocate:
                entity.setLocationMsg((ImMsg.LocationMsg) msgContent);
                break;
            case MsgKinds.kFileMsg:
                entity.setFileMsg((ImMsg.FileMsg) msgContent);
                break;
            case MsgKinds.kCmd:
                entity.setCmdMsg((ImMsg.CmdMsg) msgContent);
                break;
            case MsgKinds.kRecall:
                entity.setRecallMsg((ImMsg.ReCallMsg) msgContent);
                break;
        }

        return entity.build();
    }

    /**
     * 创建获取历史消息请求
     */
    public static InnerMessage createGetHisMsg(int type, long chatId, String groupId,
            long minMsgId, int limit, long userId) {

        // All arguments are copied as given. groupId is set even when the request is not for a
        // group, so it must be non-null then too.
        long uniqueId = KMessageIdUtil.createUniqueId();
        ImMsg.GetHisMessage getHisMsg = ImMsg.GetHisMessage.newBuilder()
                .setUserId(userId)
                .setType(type)
                .setChatid(chatId)
                .setGroupId(groupId)
                .setMinMsgid(minMsgId)
                .setLimit(limit)
                .setRequestSeq(uniqueId)
                .build();

        return createMessage(uniqueId, MsgCommand.kGetHisMsg, userId, getHisMsg);
    }

    /**
     * Collapses the four conversation codes to the two an entity carries; the default branch turns
     * every other value into a group.
     */
    private static int getEntityConversationType(int msgType) {
        switch (msgType) {
            case ConversationType.kSingleMsg:
            case ConversationType.kSingleBatch:
                return ConversationType.kSingleMsg;
            case ConversationType.kGroupMsg:
            case ConversationType.kGroupBatch:
            default:
                return ConversationType.kGroupMsg;
        }
    }

}
