/*
 * Turns chat messages from the IM SDK into display data: type and attribute checks, image paths,
 * sender prefixes and the one-line text shown for notice, recall, hint and system command
 * messages. notifyMessageHeadline is the entry point for that text. It dispatches on msgType to
 * recallMsgHeadline, hintHeadline or systemMessageHeadline, and each of these in turn picks a
 * string resource by a numeric sub-type. Names resolve from the locally cached User record, using
 * its mark name when non-empty and its nickname otherwise, with message attributes as a fallback
 * in some branches. Every method is static and stateless; the current user's id comes from Account
 * on each call.
 */
package com.ixvivex.kimui.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.widget.span.ColorWithClickableSpan;
import com.ixvivex.kuliaobase.base.Account;
import com.ixvivex.kuliaobase.base.Common;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KHintMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KImageMsgBody;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.JsonUtil;

/**
 * Every method is static and keeps no state, so calls can come in any order.
 */
public class MessageUtils {
    /**
     * 表情
     */
    public static boolean isExpressionMessage(KMessage message) {
        // Only the presence of the attribute counts; its value is never read.
        return message.hasAttr("attr_expression");
    }

    /**
     * 判断这条图片消息是否是gif图片
     */
    public static boolean isGif(KMessage message) {
        // Type 2 is the image type here, as getImageMessageUrlForSession casts that type's body to
        // KImageMsgBody; other types are never GIFs.
        if (message.msgType() != 2) {
            return false;
        }
        // The stored attribute is cast straight to boolean, with false passed as the fallback.
        return (boolean) message.getAttr("attr_is_gif", false);
    }

    /**
     * 图片宽
     */
    public static int imageWidth(KMessage message) {
        // The result is 0 when the width attribute is absent, so callers must handle a zero size.
        return (int) message.getAttr("attr_image_width", 0);
    }

    /**
     * 图片高
     */
    public static int imageHeight(KMessage message) {
        // Like imageWidth, this passes 0 as the fallback for the height attribute.
        return (int) message.getAttr("attr_image_height", 0);
    }

    /**
     * 创建image加载路径，用于显示缩略图
     */
    public static String getImageMessageUrlForSession(KMessage message) {
        // Non-image messages yield an empty string rather than null.
        if (message.msgType() != 2) {
            return "";
        }
        KImageMsgBody body = (KImageMsgBody) message.msgBody();
        // For GIFs the thumbnail path is skipped: the local file is used when it exists on disk,
        // otherwise the remote URL.
        if (isGif(message)) {
            if (com.blankj.utilcode.util.FileUtils.isFileExists(body.localPath())) {
                return body.localPath();
            }
            return body.remoteUrl();
        }
        // Other images try, in order, the thumbnail path, then the local path, each only if that
        // file exists, and finally the remote URL. For example, with no thumbnail file but a local
        // file, the local path is returned.
        if (com.blankj.utilcode.util.FileUtils.isFileExists(body.thumbUrl())) {
            return body.thumbUrl();
        }
        if (com.blankj.utilcode.util.FileUtils.isFileExists(body.localPath())) {
            return body.localPath();
        }
        return body.remoteUrl();
    }


    /**
     * 判断是否音视频电话消息
     */
    public static boolean isStream(KMessage message) {
        // True when either the video or the audio stream attribute is present.
        return message.hasAttr("attr_video_stream") || message.hasAttr("attr_audio_stream");
    }

    /**
     * 判断是否 通知消息
     */
    public static boolean isNotifyMessage(KMessage message) {
        // Types 8 and 0, any listed attribute, or the system conversation make a message a notice;
        // the checks are OR-ed, so any one is enough.
        return message.msgType() == 8
                || message.msgType() == 0
                || message.hasAttr("attr_system")
                || message.hasAttr("attr_group_created")
                || message.hasAttr("attr_group_owner_changed")
                || message.hasAttr("attr_group_admin_changed_type")
                || message.hasAttr("attr_group_member_kicked_out")
                || message.hasAttr("attr_group_member_quit")
                || message.hasAttr("attr_group_new_member_come_in")
                || message.hasAttr("attr_group_self_kicked_out")
                || message.hasAttr("attr_friend_added")
                || message.hasAttr("attr_friend_added_info")
                || message.hasAttr("attr_pulled_black")
                || message.hasAttr("attr_accept_message")
                || message.hasAttr("attr_shield_send_fail")
                || message.hasAttr("attr_shield_message")
                || message.hasAttr("attr_black_send_fail")
                || isSystemMessage(message);
    }

    public static boolean isHintMessage(KMessage message){
        // Type 0 is the hint type, whose body is cast to KHintMsgBody in hintHeadline.
        return message.msgType() == 0;
    }

    //通知消息标题
    public static String notifyMessageHeadline(KMessage message) {
        // The order matters: recall (type 8), then hint (type 0), then system conversation. Any
        // other message yields an empty string.
        if (message.msgType() == 8) {
            return recallMsgHeadline(message);
        }
        if (message.msgType() == 0) {
            return hintHeadline(message);
        }
        if (isSystemMessage(message)) {
            return systemMessageHeadline(message);
        }
        return "";
    }

    /**
     * Maps the hint body's hintType to a text. Types 1, 2, 3, 4, 5, 8, 9 and 10 are handled, and
     * any other type leaves the empty string.
     */
    private static String hintHeadline(KMessage message) {
        String content = "";
        KHintMsgBody hintMsgBody = (KHintMsgBody) message.msgBody();
        if (hintMsgBody.hintType() == 1) {
            content = friendAddedHeadline();
        } else if (hintMsgBody.hintType() == 2) {
            content = friendMeetHeadline();
        } else if (hintMsgBody.hintType() == 8) {
            content = groupCreatedHeadline(message);
        } else if (hintMsgBody.hintType() == 10) {
            content = groupMemberQuitHeadline(message);
        } else if (hintMsgBody.hintType() == 3) {
            content = groupMemberComeInHeadline(message);
        } else if (hintMsgBody.hintType() == 4) {
            content = groupDissolveInHeadline();
        } else if (hintMsgBody.hintType() == 5) {
            content = groupMemberKickedOutHeadline(message);
        } else  if (hintMsgBody.hintType() == 9) {
            content = groupNameUpdateHeadline(message);
        }
        return content;
    }

    /**
     * Only command messages (type 7) are handled. The command body is parsed to a JsonObject once
     * and read by the CmdBodyHelper getters in each case.
     */
    private static String systemMessageHeadline(KMessage message) {
        String content = "";
        if (message.msgType() == 7) {
            final KCmdMsgBody body = (KCmdMsgBody) message.msgBody();
            int direction = message.direction();

            JsonObject jsonObject = JsonUtil.toJsonObject(body.cmdBody());
            switch (body.cmdType()) {
                // Command types 16, 20 and 21, and any type not listed, leave the content empty.
                case 16:
                case 20:
                case 21:
                    break;
                case 17 :
                    //系统通知　--　群邀请
                    if (direction == 2) {
                        content = StringUtils.getString(R.string.invite_you_join_group, CmdBodyHelper.getInviterName(jsonObject), CmdBodyHelper.getGroupName(jsonObject));
                    }
                    break;
                case 18 :
                    //已同意或者已拒绝加群申请　--　双方都有这个消息
                    int applyOption = CmdBodyHelper.getOption(jsonObject);
                    // Direction 1 takes the other user's name from the remoteUserName attribute
                    // and uses the "3" string variants. Otherwise only the group name is used,
                    // with the "2" variants. An option of 1 means accepted; any other value picks
                    // the refusal text.
                    if (direction == 1) {
                        if (applyOption == 1) {//接受了加群请求
                            content = StringUtils.getString(R.string.agree_job_group_apply3, message.getAttr("remoteUserName"), CmdBodyHelper.getGroupName(jsonObject));
                        } else {
                            content = StringUtils.getString(R.string.refuse_group_apply3, message.getAttr("remoteUserName"), CmdBodyHelper.getGroupName(jsonObject));
                        }
                    } else {
                        if (applyOption == 1) {//接受了加群请求
                            content = StringUtils.getString(R.string.agree_job_group_apply2, CmdBodyHelper.getGroupName(jsonObject));
                        } else {
                            content = StringUtils.getString(R.string.refuse_group_apply2, CmdBodyHelper.getGroupName(jsonObject));
                        }
                    }
                    break;
                case 19 :
                    //申请加入群
                    String newMemberName = "";
                    // The new member's name is filled only for direction 2. Otherwise the string
                    // is formatted with an empty name.
                    if (direction == 2) {
                        newMemberName = CmdBodyHelper.getNewMemberName(jsonObject);
                    }
                    content = StringUtils.getString(R.string.apply_join_group, newMemberName, CmdBodyHelper.getGroupName(jsonObject));
                    break;
                case 32 :
                    //进群邀请回执　--　双方都有这个消息
                    int option = CmdBodyHelper.getOption(jsonObject);
                    // Same split as case 18: direction 1 names the other side from remoteUserName,
                    // and otherwise the applicant's name comes from the command body.
                    if (direction == 1) {
                        if (option == 1) {//接受了进群邀请
                            content = StringUtils.getString(R.string.agree_group_invite2, message.getAttr("remoteUserName"));
                        } else {
                            content = StringUtils.getString(R.string.refuse_group_invite2, message.getAttr("remoteUserName"));
                        }
                    } else {
                        if (option == 1) {//接受了进群邀请
                            content = StringUtils.getString(R.string.agree_group_invite, CmdBodyHelper.getApplyUserName(jsonObject));
                        } else {
                            content = StringUtils.getString(R.string.refuse_group_invite, CmdBodyHelper.getApplyUserName(jsonObject));
                        }
                    }
                    break;
                case 22 :
                    //群管理员变更
                    int changeType = CmdBodyHelper.getChangeType(jsonObject);
                    String administratorName;
                    long administratorId = CmdBodyHelper.getAdministratorId(jsonObject);
                    administratorName = CmdBodyHelper.getAdministratorName(jsonObject);
                    // When the affected admin is the current account, the name is replaced by the
                    // "you" string, so both change types read in the second person.
                    if (administratorId == Account.getAccountProxy().getActId()) {//如果是自己,显示为"你"
                        administratorName = StringUtils.getString(R.string.you);
                    }

                    // A changeType of 1 means granted; any other value is treated as revoked.
                    if (changeType == 1) {
                        content = StringUtils.getString(R.string.group_others_be_admin, administratorName);
                    } else {
                        content = StringUtils.getString(R.string.group_others_cancel_admin, administratorName);
                    }
                    break;
                case 23 :
                    //群主变更
                    long oldMasterId = CmdBodyHelper.getOldMasterId(jsonObject);
                    long newMasterId = CmdBodyHelper.getNewMasterId(jsonObject);
                    String newMasterName = GroupSystemMessageHelper.getNewMasterName(jsonObject);
                    // The old owner's name comes from the local user cache through UserUtil, while
                    // the new owner's name comes from the command body.
                    User oldMaster = UserHelper.getUserLocal(oldMasterId);
                    String name = UserUtil.getUserUtilsProxy().getDisplayName(oldMaster);
                    // This checks whether the current user was the old owner first, then the new
                    // owner. For example, with account id 5, old 5 and new 7, the old_group_owner
                    // text with the new owner's name wins.
                    if (oldMasterId == Account.getAccountProxy().getActId()) {//自己是原群主
                        content = StringUtils.getString(R.string.old_group_owner, newMasterName);
                    } else if (newMasterId == Account.getAccountProxy().getActId()) {
                        content = StringUtils.getString(R.string.new_group_owner, name, StringUtils.getString(R.string.you));
                    } else {
                        content = StringUtils.getString(R.string.new_group_owner, name, newMasterName);
                    }
                    break;
                case 31 :
                    // The dissolve text differs when the current user is the one recorded as
                    // applicant in the body.
                    if (CmdBodyHelper.getApplyUserId(jsonObject) == Account.getAccountProxy().getActId()) {
                        content = StringUtils.getString(R.string.group_owner_dissolve, CmdBodyHelper.getGroupName(jsonObject));
                    } else {
                        content = StringUtils.getString(R.string.group_dissolve, CmdBodyHelper.getGroupName(jsonObject));
                    }
                    break;
            }
        }
        return content;
    }

    /**
     * 通知消息内容，群创建提示中的邀请文字可点击
     */
    public static CharSequence notifyMessageContent(KMessage message, boolean isRecord) {
        // Only hint bodies of type 8 (group created) get a clickable span; everything else falls
        // back to the plain headline text.
        if (message.msgBody() == null
                || !(message.msgBody() instanceof KHintMsgBody)
                || ((KHintMsgBody) message.msgBody()).hintType() != 8) {
            return notifyMessageHeadline(message);
        }

        // groupCreatedHeadline returns the same group_created string as prefix, so offsets found
        // in prefix are valid in result.
        final SpannableString result = new SpannableString(groupCreatedHeadline(message));
        String prefix = StringUtils.getString(R.string.group_created);
        String append = StringUtils.getString(R.string.group_created_invite);
        // The span covers the first place where the group_created_invite text occurs within the
        // group_created text.
        int start = prefix.indexOf(append);

        ColorWithClickableSpan inviteSpan = new ColorWithClickableSpan(Color.RED) {
            @Override
            public void onClick(View view) {
                // In record mode the span is still colored but clicking does nothing.
                if (isRecord) {
                    return;
                }
                // Opens the add-member screen for this message's conversation on top of the
                // current top activity.
                Common.getCommonProxy().toAddGroupUserActivity(ActivityUtils.getTopActivity(), message.conversationId());
            }
        };
        result.setSpan(inviteSpan, start, start + append.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public static String recallMsgHeadline(KMessage message) {
        // senderId is read before the type check, but it is used only once the message is known to
        // be type 8.
        long senderId = message.senderId();
        if (message.msgType() != 8) {
            return "";
        }

        // A non-positive sender id gives an empty string, as no sender can be named.
        if (senderId <= 0) {
            return "";
        }

        if (senderId == Account.getAccountProxy().getActId()) {
            return StringUtils.getString(R.string.recall_msg_by_self);
        }

        // Conversation type 1 uses a fixed text without a name; other conversation types name the
        // sender.
        if (message.conversationType() == 1) {
            return StringUtils.getString(R.string.recall_msg_by_friend);
        }

        String senderName = "";
        User sender = UserHelper.getUserLocal(senderId);
        // If the sender is not cached locally, the name stays empty but the group text is still
        // returned.
        if (sender != null) {
            senderName = TextUtils.isEmpty(sender.getMarkName()) ? sender.getNickname() : sender.getMarkName();
        }
        return StringUtils.getString(R.string.recall_msg_by_group, senderName);
    }

    /**
     * The message argument is not read; the text is always the group_created string.
     */
    public static String groupCreatedHeadline(KMessage message) {
        return StringUtils.getString(R.string.group_created);
    }

    public static String groupAdminChangedHeadline(KMessage message) {
        // Requires type 1 and the admin-change attribute. The attribute's string form is parsed as
        // a JSON object.
        if (message.msgType() != 1 || !message.hasAttr("attr_group_admin_changed_info")) {
            return "";
        }
        Object adminInfo = message.getAttr("attr_group_admin_changed_info");
        boolean beAdmin;
        String adminUserId = "", adminName = "";
        if (adminInfo != null && !TextUtils.isEmpty(adminInfo.toString())) {
            Gson gson = new Gson();
            // Gson decodes into an Object map, where JSON numbers become Double. So adminId and
            // adminName must be JSON strings and beAdmin a JSON boolean for these casts to hold.
            Map<String, Object> adminMap = gson.fromJson(adminInfo.toString(), new TypeToken<Map<String, Object>>() {
            }.getType());

            beAdmin = (boolean) adminMap.get("beAdmin");
            adminUserId = (String) adminMap.get("adminId");
            adminName = (String) adminMap.get("adminName");
        } else {
            return "";
        }

        // The id comparison is done on strings. For example, account id 42 matches adminId "42"
        // and gives the "you" variant without a name.
        if (adminUserId.equals(String.valueOf(Account.getAccountProxy().getActId()))) {
            return StringUtils.getString(beAdmin ? R.string.group_you_be_admin : R.string.group_you_cancel_admin);
        }

        return StringUtils.getString(beAdmin ? R.string.group_others_be_admin : R.string.group_others_cancel_admin, adminName);
    }

    public static String groupMemberKickedOutHeadline(KMessage message) {
        String groupMemberKickedOutContent = "";
        // Only hint bodies are handled; other body types yield an empty string.
        if (!(message.msgBody() instanceof KHintMsgBody)) {
            return "";
        }
        String senderId = "";
        if (message.hasAttr("attr_group_member_kicked_out_userid")) {
            // Expects a list of id strings plus a map from id to name, used when a user is not in
            // the local cache.
            List<String> userIds = (List<String>) message.getAttr("attr_group_member_kicked_out_userid");
            Map<String, String> userNameMaps = (Map<String, String>)message.getAttr("attr_group_member_kicked_out_userinfo");
            StringBuilder idBuilder = new StringBuilder();
            // Joins one name per id with commas and no trailing comma. For example, ids ["1","2"],
            // where user 1 is cached with mark name "abc" and user 2 maps to "def", give
            // "abc,def".
            for (int i = 0; i < userIds.size(); i++) {
                User user = UserHelper.getUserLocal(Long.valueOf(userIds.get(i)));
                if (user == null) {
                    String s = userNameMaps.get(userIds.get(i));
                    idBuilder.append(s);
                } else {
                    String name = TextUtils.isEmpty(user.getMarkName()) ? user.getNickname() : user.getMarkName();
                    idBuilder.append(name);
                }
                if (i != userIds.size() - 1) {
                    idBuilder.append(",");
                }
            }
            senderId = idBuilder.toString();
            groupMemberKickedOutContent = StringUtils.getString(R.string.group_member_kicked_out, senderId);
        }
        return groupMemberKickedOutContent;
    }

    private static String groupMemberQuitHeadline(KMessage message) {
        if (!message.hasAttr("attr_group_member_quit_userId")) {
            return "";
        }
        // The id attribute is read through toString, so it may be stored as a number or a string,
        // as long as Long.valueOf can parse it.
        String userId = message.getAttr("attr_group_member_quit_userId").toString();
        String name = "";
        User user = UserHelper.getUserLocal(Long.valueOf(userId));
        // If the user is not cached, the name stored with the message is used. An empty result
        // suppresses the whole text.
        if (user == null) {
            name = (String) message.getAttr("attr_group_member_quit_userName");
        } else {
            name = TextUtils.isEmpty(user.getMarkName()) ? user.getNickname() : user.getMarkName();
        }
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return StringUtils.getString(R.string.group_member_quit, name);
    }

    private static String groupMemberComeInHeadline(KMessage message) {
        if (!message.hasAttr("attr_group_new_member_come_in_userId")) {
            return "";
        }
        String userId = message.getAttr("attr_group_new_member_come_in_userId").toString();
        // Unlike the quit case there is no stored-name fallback: an uncached user gives an empty
        // string.
        User user = UserHelper.getUserLocal(Long.valueOf(userId));
        if (user == null) {
            return "";
        }
        String content = "";
        content = StringUtils.getString(R.string.group_member_come_in, TextUtils.isEmpty(user.getMarkName()) ? user.getNickname() : user.getMarkName());
        return content;
    }

    private static String groupNameUpdateHeadline(KMessage message) {
        if (!message.hasAttr("attr_handler_id") || !message.hasAttr("attr_group_name")) {
            return "";
        }
        Object senderId = message.getAttr("attr_handler_id");
        Object newGroupName = message.getAttr("attr_group_name");
        String senderName = "";
        // The handler must be in the local cache. Otherwise nothing is shown even though the new
        // group name is known.
        User user = UserHelper.getUserLocal(Long.valueOf(senderId.toString()));
        if (user == null) {
            return "";
        }
        senderName = TextUtils.isEmpty(user.getMarkName()) ? user.getNickname() : user.getMarkName();
        // Builds the text from a fixed Chinese template that quotes the handler's name and the new
        // group name.
        return String.format("\"%s\" 修改群名为 \"%s\"" ,   senderName, newGroupName.toString());
    }

    private static String friendAddedHeadline() {
        return StringUtils.getString(R.string.friend_added);
    }

    private static String friendMeetHeadline() {
        return StringUtils.getString(R.string.friend_meet);
    }

    /**
     * 判断消息是否是系统消息
     */
    public static boolean isSystemMessage(KMessage message) {
        // A null message is not a system message. Otherwise it must belong to one fixed
        // conversation id.
        return message != null && message.conversationId().equals("KuliaoSystem0007");
    }

    /**
     * 群聊信息里获取消息发送者姓名缩略,格式为"yyy："
     * 单聊消息、通知消息、系统消息返回空串
     */
    public static String getSenderNameInGroupChat(KMessage message) {
        if (message == null) {
            return "";
        }
        //系统消息不显示发送者
        if (isSystemMessage(message)) {
            return "";
        }
        // The prefix applies only to conversation type 2 with direction 2, and not to notice
        // messages.
        if (message.conversationType() == 2
                && message.direction() == 2
                && !isNotifyMessage(message)) {

            // The cached contact display name is preferred; the sender name attribute, defaulting
            // to empty, is the fallback.
            String senderName = ContactUtils.displayNameFromCache(String.valueOf(message.senderId()), 1);
            if (TextUtils.isEmpty(senderName)) {
                senderName = (String) message.getAttr("attr_sender_name", "");
            }
            // Appends a full-width colon, so a sender "abc" gives "abc：" and an unknown sender
            // gives just "：".
            return String.format(Locale.getDefault(), "%s：", senderName);
        }
        return "";
    }

    public static KMessage loadMessageByMsgId(long msgId) {
        // Looks the message up by id in the local message table through DbManager.
        return DbManager.getInstance().getMsgTbManager().searchMsgByMsgId(msgId, 1);
    }

    private static String groupDissolveInHeadline() {
        // A fixed Chinese text used for hint type 4, with no names filled in.
        return "群已被群主解散";
    }
}
