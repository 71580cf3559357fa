/*
 * Converts messages between the SDK's KMessage model and the protobuf ImMsg.MsgEntity, and reads
 * and writes values in a message's attribute map. Downlink conversion goes through
 * msgEntity2KMessagee, which calls getMsgBody for the body and getMsgAttr for the attribute
 * string. Uplink conversion goes through KMessage2InnerMessage, which checks the conversation
 * type, builds typed content in kMessage2MsgEntity and wraps the entity in an InnerMessage. Both
 * directions switch on the same kind codes 1 to 8, and each code is paired with one body class.
 * The remaining helpers read personal-info attributes by fixed keys, manage thumbnail URLs, mark a
 * message as recalled and turn received command messages into zero, one or two hint messages.
 */
package ixvivex.com.kimsdk.external;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.protobuf.GeneratedMessageV3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KFileMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KHintMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KImageMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KLocMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KMessageBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KRecallMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVideoMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KVoiceMsgBody;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;
import ixvivex.com.kimsdk.protocol.util.KMessageCreater;
import ixvivex.com.kimsdk.utils.FileUtils;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.JsonUtil;
import ixvivex.com.kimsdk.utils.LogUtils;

import overpass.msgmanger.msg.ImMsg;

/**
 * 消息帮助类。
 */
public class KMessageHelper {


    /**
     * 默认消息Attrs数据。
     *
     * @param myNo 我本地userno。
     * @param md5  对方用户信息md5编码。
     */
    public static Map<String, Object> defaultMessageAttrs(String myNo, String md5) {
        // Both entries are stored even when a value is null, because HashMap accepts null values;
        // getMd5Info and getMsgUserNo later read these same two keys and turn a missing or null
        // value into an empty string.
        Map<String, Object> map = new HashMap<>();
        map.put("attr_personal_info_md5", md5);
        map.put("attr_personal_info_userno", myNo);
        return map;
    }

    /**
     * 获取视频消息的远程缩略图，其他类型返回空串。
     *
     * @param message 消息实例
     */
    public static String getRemoteThumb(KMessage message) {
        // Only type 4 is read here, so an image message returns an empty string even though
        // setRemoteThumb can set a thumbnail on it. The cast assumes a type 4 message holds a
        // KVideoMsgBody; any other body throws ClassCastException.
        if (message.msgType() == 4) {
            return ((KVideoMsgBody) message.msgBody()).remoteThumbUrl();
        }
        return "";
    }


    /**
     * 设置图片或视频的远程缩略图。
     *
     * @param message  消息实例
     * @param imageUrl 图片服务器地址。
     */
    public static void setRemoteThumb(KMessage message, String imageUrl) {
        // Types other than 2 and 4 are ignored without error, so calling this on a text message
        // changes nothing.
        if (message.msgType() == 2) {
            ((KImageMsgBody) message.msgBody()).setRemoteThumbUrl(imageUrl);
        } else if (message.msgType() == 4) {
            ((KVideoMsgBody) message.msgBody()).setRemoteThumbUrl(imageUrl);
        }
    }

    /**
     * Narrow form of setRemoteThumb that acts only on type 2; a video message is left unchanged.
     */
    public static void setRemotePicThumb(KMessage message, String imageUrl) {
        if (message.msgType() == 2) {
            ((KImageMsgBody) message.msgBody()).setRemoteThumbUrl(imageUrl);
        }
    }

    /**
     * Narrow form of setRemoteThumb that acts only on type 4; an image message is left unchanged.
     */
    public static void setRemoteVideoThumb(KMessage message, String imageUrl) {
        if (message.msgType() == 4) {
            ((KVideoMsgBody) message.msgBody()).setRemoteThumbUrl(imageUrl);
        }
    }

    /**
     * 消息是否需要上传缩略图。
     * 本地缩略图不为空即需要上传。
     *
     * @param message 消息
     */
    public static boolean needUploadThumb(KMessage message) {
        // getlocalThumb returns an empty string for every non-video type, so this is true only for
        // a type 4 message whose body has a non-empty local thumbnail path; TextUtils.isEmpty also
        // treats a null path as empty.
        return !TextUtils.isEmpty(getlocalThumb(message));
    }

    /**
     * 获取视频消息的本地缩略图，其他类型返回空串。
     *
     * @param message 消息实例
     */
    public static String getlocalThumb(KMessage message) {
        if (message.msgType() == 4) {
            return ((KVideoMsgBody) message.msgBody()).getLocalThumbPath();
        }
        return "";
    }

    /**
     * MsgEntity 转KMessage
     *
     * @param entity 下行消息MsgEntity
     * @param myNo   我的userId
     */
    public static KMessage msgEntity2KMessagee(ImMsg.MsgEntity entity, long myNo) {
        // The entity's msgType becomes the conversation type, and its msgKind later selects the
        // body type. The two fields play different roles and must not be swapped.
        int conversationType = entity.getMsgType();
        String receiverId = "";
        // For conversation type 1 the receiver is the single receiver user id turned into a
        // string, for example 1001 becomes "1001"; every other conversation type uses the group
        // user list string instead.
        if (conversationType == 1) {
            receiverId = "" + entity.getReceiverUserId();
        } else {
            receiverId = entity.getGroupUserList();
        }
        long senderId = entity.getSenderUserId();
        // 1: 发送, 2: 接收
        int direction = (myNo == senderId ? 1 : 2);
        // The body and the attribute string are both chosen by the entity's msg kind; for a kind
        // outside 1 to 8 the body is null. JsonUtil.toMap turns the attribute string from
        // getMsgAttr into the attribute map.
        return new KMessage(entity.getMsgId(), entity.getMsgKind(), senderId, receiverId, null,
                entity.getGroupId(), conversationType, direction, 0,
                entity.getRecvTime(), entity.getRequestSeq(), 2
                , getMsgBody(entity), JsonUtil.toMap(getMsgAttr(entity)));
    }

    /**
     * kMessage 转InnerMessage
     *
     * @param kMessage 消息
     */
    public static InnerMessage KMessage2InnerMessage(KMessage kMessage) {
        // Only conversation types 1 to 4 are accepted; any other value is rejected with a
        // NullPointerException before conversion starts, so callers that catch this failure must
        // catch that exception type.
        if (kMessage.conversationType() != 2
                && kMessage.conversationType() != 1
                && kMessage.conversationType() != 3
                && kMessage.conversationType() != 4
                ) {
            throw new NullPointerException("未知会话类型ConversationType");
        }
        ImMsg.MsgEntity msgEntity = kMessage2MsgEntity(kMessage);
        // The InnerMessage reuses the request sequence already stored in the entity, so the
        // wrapper and its payload carry the same sequence; the short value 1 is passed unchanged.
        InnerMessage message = KMessageCreater.createMessage(msgEntity.getRequestSeq(),
                (short) 1, kMessage.senderId(), msgEntity);
        return message;
    }

    /**
     * kMessage 转  msgEntity
     *
     * @param kMessage 消息
     */
    public static ImMsg.MsgEntity kMessage2MsgEntity(KMessage kMessage) {
        int msgType = kMessage.msgType();
        KMessageBody body = kMessage.msgBody();
        // Stays null for a message type outside 1 to 8, and the entity is then built without typed
        // content.
        GeneratedMessageV3 msgContent = null;
        switch (msgType) {
            case 1:
                KTextMsgBody kTextMsgBody = (KTextMsgBody) body;
                msgContent = KMessageCreater.createTextMsg(kTextMsgBody.content(),
                        kMessage.getAttrsStr());
                break;
            case 2:
                KImageMsgBody kImageMsgBody = (KImageMsgBody) body;
                // The media id is the full file name taken from the local path. The remote URL,
                // thumbnail URL and size are read as they stand at this call, so any values filled
                // in later are not sent.
                String mediaId = FileUtils.getFileNameFully(kImageMsgBody.localPath());
                msgContent = KMessageCreater.createPicMsg(mediaId, kImageMsgBody.remoteUrl(),
                        kImageMsgBody.getRemoteThumbUrl(), kImageMsgBody.getImageWidth(),
                        kImageMsgBody.getImagHeight(), kMessage.getAttrsStr());
                break;
            case 3:
                KVoiceMsgBody kVoiceMsgBody = (KVoiceMsgBody) body;
                mediaId = FileUtils.getFileNameFully(kVoiceMsgBody.localPath());
                // Length and duration are cast to int for the creator, so values wider than int
                // are narrowed by the cast; the same applies to video and file below.
                msgContent = KMessageCreater.createVoiceMsg(mediaId, kVoiceMsgBody.remoteUrl(),
                        (int) kVoiceMsgBody.length(), (int) kVoiceMsgBody.duration(),
                        kMessage.getAttrsStr());
                break;
            case 4:
                KVideoMsgBody kVideoMsgBody = (KVideoMsgBody) body;
                mediaId = FileUtils.getFileNameFully(kVideoMsgBody.localPath());
                msgContent = KMessageCreater.createVideoMsg(mediaId, kVideoMsgBody.remoteUrl(),
                        kVideoMsgBody.remoteThumbUrl(), (int) kVideoMsgBody.length(),
                        (int) kVideoMsgBody.duration(), kMessage.getAttrsStr());
                break;
            case 5:
                KLocMsgBody kLocMsgBody = (KLocMsgBody) body;
                msgContent = KMessageCreater.createLocationMsg(kLocMsgBody.address(),
                        kLocMsgBody.latitude(), kLocMsgBody.longitude(), kMessage.getAttrsStr());
                break;
            case 6:
                KFileMsgBody kFileMsgBody = (KFileMsgBody) body;
                // File messages send the stored file name instead of a name taken from a local
                // path, unlike image, voice and video.
                msgContent = KMessageCreater.createFileMsg(kFileMsgBody.fileName(),
                        kFileMsgBody.remoteUrl(), (int) kFileMsgBody.length(), kMessage.getAttrsStr());
                break;
            case 7:
                KCmdMsgBody kCmdMsgBody = (KCmdMsgBody) body;
                // The command type and its raw body string are passed through unchanged; the
                // receiving side parses that body as JSON in createHintMsgIfNeed.
                msgContent = KMessageCreater.creatCmdMsg(kCmdMsgBody.cmdType(), kCmdMsgBody.cmdBody(),
                        kMessage.getAttrsStr());
                break;
            case 8:
                KRecallMsgBody kReCallMsgBody = (KRecallMsgBody) body;
                // A recall carries only the id of the recalled message plus the attribute string.
                msgContent = KMessageCreater.createReCallMsg(kReCallMsgBody.msgId(),
                        kMessage.getAttrsStr());
                break;
            default:
                break;
        }
        // Both the single receiver id and the group member list are passed for every conversation
        // type, together with the message's own id and request sequence.
        ImMsg.MsgEntity entity = KMessageCreater.createMsgEntity(kMessage.msgId(), kMessage.getRequestSeq(),
                kMessage.msgType(), kMessage.senderId(), kMessage.getSingleReceiverId(),
                kMessage.conversationType(), kMessage.getGroupId(), kMessage.getGroupMemberList(),
                msgContent);
        return entity;
    }


    /**
     * 根据 entity 构建 MsgBody
     */
    public static KMessageBody getMsgBody(ImMsg.MsgEntity entity) {
        // Mirrors the switch in kMessage2MsgEntity. Constructor argument orders differ by body:
        // location takes latitude, longitude, address, while file takes URL, size, name.
        int msgKind = entity.getMsgKind();
        KMessageBody body = null;
        switch (msgKind) {
            case 1:
                ImMsg.TextMsg txtMsg = entity.getTxtMsg();
                body = new KTextMsgBody(txtMsg.getMsgContent());
                break;
            case 2:
                ImMsg.PicMsg picMsg = entity.getPicMsg();
                // The thumbnail URL goes first and the full image URL second; the trailing 1 and 4
                // are the same for every received image.
                body = new KImageMsgBody(picMsg.getImageThumbnailUrl(),
                        picMsg.getImageUrl(), 1, 4);
                break;
            case 3:
                ImMsg.VoiceMsg voiceMsg = entity.getVoiceMsg();
                body = new KVoiceMsgBody(voiceMsg.getVoiceUrl(), voiceMsg.getVoiceSize(),
                        voiceMsg.getVoiceLength());
                break;
            case 4:
                ImMsg.VideoMsg videoMsg = entity.getVideoMsg();
                body = new KVideoMsgBody(videoMsg.getVideoThumbnailUrl(), videoMsg.getVideoUrl(),
                        videoMsg.getVideoSize(), videoMsg.getVideoLength());
                break;
            case 5:
                ImMsg.LocationMsg locationMsg = entity.getLocationMsg();
                body = new KLocMsgBody(locationMsg.getLat(), locationMsg.getLng(), locationMsg.getAddr());
                break;
            case 6:
                ImMsg.FileMsg fileMsg = entity.getFileMsg();
                body = new KFileMsgBody(fileMsg.getFileUrl(), fileMsg.getFileSize(), fileMsg.getFileName());
                break;
            case 7:
                body = new KCmdMsgBody(entity.getCmdMsg().getCmd(), entity.getCmdMsg().getExt());
                break;
            case 8:
                body = new KRecallMsgBody(entity.getRecallMsg().getMsgId());
                break;
            // An unknown kind leaves the body null, and msgEntity2KMessagee passes that null
            // straight to the KMessage constructor.
            default:
                break;
        }
        return body;
    }

    /**
     * 根据 entity 构建 MsgAttr（附加属性）
     */
    public static String getMsgAttr(ImMsg.MsgEntity entity) {
        // Each kind reads the ext field of its matching sub-message and converts it with toString;
        // msgEntity2KMessagee parses the result as JSON. An unknown kind returns null.
        int msgKind = entity.getMsgKind();
        String ext = null;
        switch (msgKind) {
            case 1:
                ImMsg.TextMsg txtMsg = entity.getTxtMsg();
                ext = txtMsg.getExt().toString();
                break;
            case 2:
                ImMsg.PicMsg picMsg = entity.getPicMsg();
                ext = picMsg.getExt().toString();
                break;
            case 3:
                ImMsg.VoiceMsg voiceMsg = entity.getVoiceMsg();
                ext = voiceMsg.getExt().toString();
                break;
            case 4:
                ImMsg.VideoMsg videoMsg = entity.getVideoMsg();
                ext = videoMsg.getExt().toString();
                break;
            case 5:
                ImMsg.LocationMsg locationMsg = entity.getLocationMsg();
                ext = locationMsg.getExt().toString();
                break;
            case 6:
                ImMsg.FileMsg fileMsg = entity.getFileMsg();
                ext = fileMsg.getExt().toString();
                break;
            case 7:
                //指令消息，取 newExt
                ext = entity.getCmdMsg().getNewExt().toString();
                break;
            case 8:
                //撤回消息
                ext = entity.getRecallMsg().getExt().toString();
                break;
            default:
                break;
        }
        return ext;
    }

    /**
     * 是否合法消息。
     * 拉黑状态返回 0，否则返回 1。
     */
    public static int isLegalMsg(User user) {
        // Returns an int flag instead of a boolean: a blacklisted user gives 0 and any other user
        // gives 1. A null user throws NullPointerException.
        return user.isBlacklist() ? 0 : 1;
    }


    /**
     * 获取消息md5.
     *
     * @param kMessage 消息
     */
    public static String getMd5Info(KMessage kMessage) {
        // A missing key or a null value gives an empty string. A value of any other type fails the
        // String cast with ClassCastException; the three getters below follow the same rule.
        Object object = kMessage.getAttr("attr_personal_info_md5");
        return object == null ? "" : (String) object;
    }

    /**
     * 获取用户userno.
     *
     * @param kMessage 消息
     */
    public static String getMsgUserNo(KMessage kMessage) {
        Object object = kMessage.getAttr("attr_personal_info_userno");
        return object == null ? "" : (String) object;
    }

    /**
     * 获取用户昵称.
     *
     * @param kMessage 消息
     */
    public static String getMsgUserNickname(KMessage kMessage) {
        // defaultMessageAttrs does not set this key, so a message carrying only those defaults
        // returns an empty string here.
        Object object = kMessage.getAttr("attr_personal_info_nickname");
        return object == null ? "" : (String) object;
    }

    /**
     * 获取用户AvatarUrl.
     *
     * @param kMessage 消息
     */
    public static String getMsgUserAvatarUrl(KMessage kMessage) {
        // Also absent from defaultMessageAttrs, so the default attributes alone give an empty
        // string.
        Object object = kMessage.getAttr("attr_personal_info_avatarUrl");
        return object == null ? "" : (String) object;
    }

    /**
     * 设置消息为已撤回消息
     *
     * @param kMessage    消息
     * @param recallMsgId 撤回的消息id
     */
    public static void setMsgAsRecalled(KMessage kMessage, long recallMsgId) {
        // Order matters: the type becomes 8 and the body is reset first, then resetAttr runs
        // before the recalled id is stored, so the id is written after the reset and is not wiped
        // by it.
        kMessage.setMsgType(8);
        kMessage.resetBodyAsRecall();
        kMessage.resetAttr();
        kMessage.setAttrs("attr_recall", recallMsgId);
    }

    /**
     * Log tag used by the file logging in createHintMsgIfNeed.
     */
    public static final String TAG = "KMessageHelper";

    /**
     * 根据cmd消息 构建 需要显示的提示类消息
     *
     * @param cmdMessage cmd消息
     *
     * @return 返回可能增加的提示类消息list
     */
    public static List<KMessage> createHintMsgIfNeed(KMessage cmdMessage) {
        // Always returns a list, never null. The list is empty when the command type is not
        // handled or when a case shows nothing; otherwise it holds one or two hints. The cast
        // assumes cmdMessage holds a KCmdMsgBody.
        List<KMessage> messages = new ArrayList<>();
        KCmdMsgBody cmdBody = (KCmdMsgBody) cmdMessage.msgBody();
        switch (cmdBody.cmdType()) {
            // Two hints are made only when the parsed opinion equals 1; any other opinion gives an
            // empty list. The friend-added hint always comes before the greeting hint.
            case 14: {
                JsonObject response = JsonUtil.toJsonObject(cmdBody.cmdBody());
                int opinion = CmdBodyHelper.getApplyOpinion(response);
                if (opinion == 1) {
                    KMessage hintMessage = createFriendAddedMsg(cmdMessage);
                    KMessage hintMessage2 = createFriendMeetMsg(cmdMessage);
                    messages.add(hintMessage);
                    messages.add(hintMessage2);
                }
            }
            break;
            // Produces the same two hints as case 14, but without checking any opinion.
            case 12: {
                KMessage hintMessage = createFriendAddedMsg(cmdMessage);
                KMessage hintMessage2 = createFriendMeetMsg(cmdMessage);
                messages.add(hintMessage);
                messages.add(hintMessage2);
            }
            break;
            case 16:
                // The change kind comes from the command message's attributes, not from its JSON
                // body. A null attribute fails the equals check and gives no hint; a non-String
                // value fails the cast.
                String chatType = (String) cmdMessage.getAttr("attr_group_change_type");
                if ("name".equals(chatType)) {
                    // The format string's two placeholders are not filled here. The sender id and
                    // the new group name are stored as attributes on the hint instead.
                    KMessage hintMessage = createHintMessage(cmdMessage,
                            9, "\"%s\" 修改群名为 \"%s\"");

                    hintMessage.setAttrs("attr_handler_id", cmdMessage.senderId());
                    JsonObject response = JsonUtil.toJsonObject(cmdBody.cmdBody());
                    String newChatName = CmdBodyHelper.getNewGroupName(response);
                    hintMessage.setAttrs("attr_group_name", newChatName);
                    messages.add(hintMessage);
                }
                break;
            case 18: {
                JsonObject response = JsonUtil.toJsonObject(cmdBody.cmdBody());
                int opinion = CmdBodyHelper.getApplyOpinion(response);
                if (opinion == 1) {
                    // As in case 14, a hint is made only when the opinion is 1; the new member id
                    // from the JSON is stored on it.
                    KMessage hintMessage = createHintMessage(cmdMessage,
                            3, "***欢迎进群");
                    hintMessage.setAttrs("attr_group_new_member_come_in_userId", CmdBodyHelper.getNewMemberId(response));
                    messages.add(hintMessage);
                }
            }
            break;
            case 30: {
                // Builds the same hint and attribute as case 18, but without checking any opinion.
                KMessage hintMessage = createHintMessage(cmdMessage,
                        3, "***欢迎进群");
                JsonObject response = JsonUtil.toJsonObject(cmdBody.cmdBody());
                hintMessage.setAttrs("attr_group_new_member_come_in_userId", CmdBodyHelper.getNewMemberId(response));
                messages.add(hintMessage);
            }
            break;
            case 20: {
                JsonObject response = JsonUtil.toJsonObject(cmdBody.cmdBody());
                long userId = CmdBodyHelper.getApplyUserId(response);
                // When the user in the payload is the persistent local user, no hint is made.
                // Otherwise the name comes from the JSON first and then from the local user store.
                // If both are empty the hint is dropped; for example, a user unknown locally with
                // no name in the payload gives an empty list.
                if (userId == ImStoreParamUtils.getPersistentUserId()) {
                    return messages;
                }
                KMessage hintMessage = createHintMessage(cmdMessage,
                        10, "***退出群");
                hintMessage.setAttrs("attr_group_member_quit_userId", userId);
                String userName = CmdBodyHelper.getApplyUserName(response);
                if (TextUtils.isEmpty(userName)) {
                    User user = UserHelper.getUserLocal(userId);
                    userName = user == null ? "" : user.getNickname();
                }
                if (TextUtils.isEmpty(userName)) {
                    LogUtils.fileLogd(TAG, "createHintMsgIfNeed: 退出群--不显示这条提示类消息---");
                    return messages;
                }

                hintMessage.setAttrs("attr_group_member_quit_userName", userName);

                messages.add(hintMessage);
            }
            break;
            case 21: {
                // The hint is built first, but it is added only if every removed id ends up with a
                // name.
                KMessage hintMessage = createHintMessage(cmdMessage,
                        5, "***被移出群");

                JsonObject response = JsonUtil.toJsonObject(cmdBody.cmdBody());
                List<String> removedOutUserIds = CmdBodyHelper.getRemovedId(response);
                Map<String, Object> removedOutIdName = CmdBodyHelper.getRemovedInfo(response);
                // Without an id-to-name map in the payload, one is built from local users. A
                // single id missing locally sets the map to null and stops the loop, so the hint
                // covers all removed users or none. Each id must parse as a long, or Long.valueOf
                // throws NumberFormatException.
                if (removedOutIdName == null) {
                    //--本地重新加载用户昵称--
                    removedOutIdName = new HashMap<>();
                    for (String removedUserId : removedOutUserIds) {
                        User user = UserHelper.getUserLocal(Long.valueOf(removedUserId));
                        if (user != null) {
                            removedOutIdName.put(removedUserId, user.getNickname());
                        } else {
                            //本地找不到用户时不显示这个提示类消息
                            removedOutIdName.clear();
                            removedOutIdName = null;
                            LogUtils.fileLogd(TAG, "createHintMsgIfNeed:群成员被踢出群--------");
                            break;
                        }
                    }
                }
                if (removedOutIdName == null) {
                    LogUtils.fileLogd(TAG, "createHintMsgIfNeed:群成员被踢出群--不显示这条提示类消息---");
                    return messages;
                }

                hintMessage.setAttrs("attr_group_member_kicked_out_userid", removedOutUserIds);
                hintMessage.setAttrs("attr_group_member_kicked_out_userinfo", removedOutIdName);
                messages.add(hintMessage);
            }
            break;
            case 31: {
                JsonObject response = JsonUtil.toJsonObject(cmdBody.cmdBody());
                long userId = CmdBodyHelper.getApplyUserId(response);
                // No hint is made when the payload's user is the persistent local user; otherwise
                // one hint is made with no extra attributes.
                if (userId == ImStoreParamUtils.getPersistentUserId()) {
                    return messages;
                }
                KMessage hintMessage = createHintMessage(cmdMessage,
                        4, "群已被群主解散");
                messages.add(hintMessage);
            }
            break;
        }
        return messages;
    }

    /**
     * Copies conversation type, sender, receiver, group, direction and timestamp from the command
     * message, so the hint shares the command's conversation and time; the null argument is passed
     * as it is.
     */
    private static KMessage createFriendMeetMsg(KMessage cmdMessage) {
        KHintMsgBody body = new KHintMsgBody(2, "以上是打招呼内容");
        return KMessage.obtainHintMsg(cmdMessage.conversationType(),
                cmdMessage.senderId(), cmdMessage.getReceiverId(), cmdMessage.getGroupId(),
                cmdMessage.direction(), null,
                body, cmdMessage.timeStamp());
    }

    /**
     * Type 1 hint with fixed text, built the same way as createFriendMeetMsg; createHintMsgIfNeed
     * always adds it before the type 2 hint.
     */
    private static KMessage createFriendAddedMsg(KMessage cmdMessage) {
        KHintMsgBody body = new KHintMsgBody(1, "我们已经是好友了，一起来聊天吧！");
        return KMessage.obtainHintMsg(cmdMessage.conversationType(),
                cmdMessage.senderId(), cmdMessage.getReceiverId(), cmdMessage.getGroupId(),
                cmdMessage.direction(), null,
                body, cmdMessage.timeStamp());
    }

    /**
     * General form of the two builders above: msgType becomes the hint body's type and log becomes
     * its text, while routing fields are copied from cmdMessage in the same way.
     */
    private static KMessage createHintMessage(KMessage cmdMessage, int msgType, String log) {
        KHintMsgBody body = new KHintMsgBody(msgType, log);
        return KMessage.obtainHintMsg(cmdMessage.conversationType(),
                cmdMessage.senderId(), cmdMessage.getReceiverId(), cmdMessage.getGroupId(),
                cmdMessage.direction(), null,
                body, cmdMessage.timeStamp());
    }

}
