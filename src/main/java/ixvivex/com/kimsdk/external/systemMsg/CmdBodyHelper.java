/*
 * Builds and reads the JSON payloads of command messages about profile changes, friend requests,
 * group invites, joins, exits, kicks, role changes, notices, dissolution and dynamic updates. Each
 * builder fills a Gson JsonObject with fixed keys and wraps its string form in a KCmdMsgBody
 * together with a numeric code that is fixed per builder. On the receiving side a parsed
 * JsonObject is handed to the static getters, each of which reads one key, catches any Exception
 * and falls back to "" for text, -1 for numbers or null for the kick data. Builders and getters
 * are tied together only by key names, so renaming a key on one side silently turns the other
 * side's result into its default. The class keeps no mutable state.
 */
package ixvivex.com.kimsdk.external.systemMsg;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class CmdBodyHelper {
    public static final String TAG = "CmdBodyHelper";
    /**
     * These values are written to the "type" key by groupManagerChange and read back by
     * getChangeType. A missing or unreadable key gives -1 there, which differs from both values,
     * so a caller can tell a damaged body from either change.
     */
    public static final int ADD = 1;
    public static final int DELETE = 0;

    //**********************************************我的信息改变通知*******************************************//

    /**
     * 自己信息变更通知
     *
     * @param myId
     * @param myNo
     * @param myName
     * @param myAvatarUrl
     * @param mySignature
     * @param md5
     * @return
     */
    public static KCmdMsgBody myInfoChangeInform(long myId, String myNo, String myName, String myAvatarUrl, String mySignature, String md5) {
        // The profile payload is wrapped with the code 10. Because it uses the applyUser* keys, a
        // receiver reads it with the getRemote...ByApply getters rather than the response getters.
        return new KCmdMsgBody(10, myInfoChangeJson(myId, myNo, myName, myAvatarUrl, mySignature, md5));
    }

    /**
     * Writes six applyUser* keys with the same names addFriendJson uses, minus applyUniqueId and
     * verifyInfo. So getApplyUniqueId and getApplyVerifyInfo return "" on this body.
     */
    private static String myInfoChangeJson(long myId, String myNo, String myName, String myAvatarUrl, String mySignature, String md5) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("applyUserId", myId);
        jsonObject.addProperty("applyUserNo", myNo);
        jsonObject.addProperty("applyUserAvatar", myAvatarUrl);
        jsonObject.addProperty("applyUserName", myName);
        jsonObject.addProperty("applyUserSignature", mySignature);
        jsonObject.addProperty("applyUserMd5", md5);
        return jsonObject.toString();
    }


    //     ***********************************************好友通知************************************************//

    /**
     * 添加好友，不需要验证，发送好友添加通知
     *
     * @param myId
     * @param myNo
     * @param myName
     * @param myAvatarUrl
     * @param mySignature
     * @param md5
     * @param verifyInfo
     * @return
     */
    public static KCmdMsgBody addFriendInform(long myId, String myNo, String myName, String myAvatarUrl, String mySignature, String md5, String verifyInfo) {
        // The payload is byte-for-byte the same as addFriendApply's; only the code differs, 12
        // here and 13 there. A receiver must therefore branch on the code, never on the JSON
        // content.
        return new KCmdMsgBody(12, addFriendJson(myId, myNo, myName, myAvatarUrl, mySignature, md5, verifyInfo));
    }

    /**
     * 发送好友申请
     *
     * @param myId
     * @param myNo
     * @param myName
     * @param myAvatarUrl
     * @param mySignature
     * @param md5
     * @param verifyInfo
     * @return
     */
    public static KCmdMsgBody addFriendApply(long myId, String myNo, String myName, String myAvatarUrl, String mySignature, String md5, String verifyInfo) {
        // Shares addFriendJson with addFriendInform, so the applicant's own id doubles as the
        // request's applyUniqueId.
        return new KCmdMsgBody(13, addFriendJson(myId, myNo, myName, myAvatarUrl, mySignature, md5, verifyInfo));
    }

    /**
     * 回复好友申请
     *
     * @param applyUniqueId
     * @param opinion
     * @param myId
     * @param myNo
     * @param myName
     * @param myAvatarUrl
     * @param mySignature
     * @param md5
     * @return
     */
    public static KCmdMsgBody addFriendReply(String applyUniqueId, int opinion, long myId, String myNo, String myName, String myAvatarUrl, String mySignature, String md5) {
        // The reply describes the responder under responseUser* keys, read by the
        // getRemote...ByResponse getters. The request is matched through applyUniqueId, which the
        // replier copies from the original request via getApplyUniqueId.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("applyUniqueId", applyUniqueId);
        // The opinion is stored under the key "option", not "opinion". Both getApplyOpinion and
        // getOption read it and return the same number, or -1 when it is absent.
        jsonObject.addProperty("option", opinion);
        jsonObject.addProperty("responseUserId", myId);
        jsonObject.addProperty("responseUserNo", myNo);
        jsonObject.addProperty("responseUserAvatar", myAvatarUrl);
        jsonObject.addProperty("responseUserName", myName);
        jsonObject.addProperty("responseUserSignature", mySignature);
        jsonObject.addProperty("responseUserMd5", md5);
        return new KCmdMsgBody(14, jsonObject.toString());
    }

    /**
     * 删除好友
     *
     * @param myId
     * @param myNo
     * @return
     */
    public static KCmdMsgBody deleteFriendInform(long myId, String myNo) {
        // Only the id and the number are sent with code 15. On this body the name, avatar,
        // signature and md5 getters all return "".
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("applyUserId", myId);
        jsonObject.addProperty("applyUserNo", myNo);
        return new KCmdMsgBody(15, jsonObject.toString());
    }

    /**
     * Shared payload for codes 12 and 13.
     */
    private static String addFriendJson(long myId, String myNo, String myName, String myAvatarUrl, String mySignature, String md5, String verifyInfo) {
        JsonObject jsonObject = new JsonObject();
        // The unique id is derived from the user id as text, for example myId 1024 gives "1024".
        // getApplyUniqueId returns that string, while getRemoteIdByApply returns the same value as
        // the long 1024.
        jsonObject.addProperty("applyUniqueId", "" + myId); // 这个比较特殊，用户申请用
        jsonObject.addProperty("applyUserId", myId);
        jsonObject.addProperty("applyUserNo", myNo);
        jsonObject.addProperty("applyUserAvatar", myAvatarUrl);
        jsonObject.addProperty("applyUserName", myName);
        jsonObject.addProperty("applyUserSignature", mySignature);
        jsonObject.addProperty("applyUserMd5", md5);
        jsonObject.addProperty("verifyInfo", verifyInfo);
        return jsonObject.toString();
    }

    /**
     * Pattern shared by every single-key getter below. If the key is absent, JsonObject.get
     * returns null and the chained call throws. A builder that received a null string stores a
     * JSON null through Gson's addProperty, and getAsString then throws as well. A null body
     * throws too. Each of these cases ends in the catch, so this method returns "" instead of
     * failing.
     */
    public static String getApplyUniqueId(JsonObject body) {
        try {
            return body.get("applyUniqueId").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getApplyVerifyInfo(JsonObject body) {
        try {
            return body.get("verifyInfo").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns -1 when "option" is missing or unreadable; the builders here only ever write 0 or 1
     * when they fix the value themselves. A numeric string such as "1" is still parsed to 1 by
     * getAsInt.
     */
    public static int getApplyOpinion(JsonObject body) {
        try {
            return body.get("option").getAsInt();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * getAsLong accepts a JSON number or a numeric string such as "42". Text such as "abc" throws
     * NumberFormatException, which is caught and turned into -1.
     */
    public static long getRemoteIdByApply(JsonObject body) {
        try {
            return body.get("applyUserId").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getRemoteNoByApply(JsonObject body) {
        try {
            return body.get("applyUserNo").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRemoteAvatarByApply(JsonObject body) {
        try {
            return body.get("applyUserAvatar").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRemoteNameByApply(JsonObject body) {
        try {
            return body.get("applyUserName").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRemoteSignatureByApply(JsonObject body) {
        try {
            return body.get("applyUserSignature").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRemoteMd5ByApply(JsonObject body) {
        try {
            return body.get("applyUserMd5").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Mirror of getRemoteIdByApply for the responder side of an addFriendReply body.
     */
    public static long getRemoteIdByResponse(JsonObject body) {
        try {
            return body.get("responseUserId").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getRemoteNoByResponse(JsonObject body) {
        try {
            return body.get("responseUserNo").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRemoteAvatarByResponse(JsonObject body) {
        try {
            return body.get("responseUserAvatar").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRemoteNameByResponse(JsonObject body) {
        try {
            return body.get("responseUserName").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRemoteSignatureByResponse(JsonObject body) {
        try {
            return body.get("responseUserSignature").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRemoteMd5ByResponse(JsonObject body) {
        try {
            return body.get("responseUserMd5").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    // **********************************************更改群信息************************************************//

    public static KCmdMsgBody changeGroupInfo(ChatGroup group) {
        // Delegates field by field. A null group throws NullPointerException here, because nothing
        // in this overload catches it.
        return changeGroupInfo(group.getGroupId(), group.getGroupName(), group.getGroupAvatarUrl());
    }

    /**
     * 更改群 头像、名称
     *
     * @param groupId
     * @param newGroupName
     * @param newGroupAvatar
     * @return
     */
    public static KCmdMsgBody changeGroupInfo(String groupId, String newGroupName, String newGroupAvatar) {
        // Code 16 carries the group id and the new name and avatar. They are read back
        // individually by getGroupId, getNewGroupName and getNewGroupAvatar, or all together by
        // getGroupInfoByCmdBody.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("newGroupName", newGroupName);
        jsonObject.addProperty("newGroupAvatar", newGroupAvatar);
        return new KCmdMsgBody(16, jsonObject.toString());
    }

    public static String getNewGroupName(JsonObject body) {
        try {
            return body.get("newGroupName").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNewGroupAvatar(JsonObject body) {
        try {
            return body.get("newGroupAvatar").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Rebuilds a ChatGroup from a code-16 body, or returns null when the body cannot describe a
     * change.
     */
    public static ChatGroup getGroupInfoByCmdBody(JsonObject body) {
        // All three fields are read before any check, and each missing field has already become ""
        // by this point.
        String groupId = getGroupId(body);
        String newGroupName = getNewGroupName(body);
        String newGroupAvatar = getNewGroupAvatar(body);
        // Without a group id there is no group to update, so the method returns null even if a
        // name or avatar is present.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        // If the name and the avatar are both empty, the body changes nothing and null is
        // returned. For example {"groupId":"g1","newGroupName":"Team"} passes with avatar "",
        // while {"groupId":"g1"} returns null. An absent field reaches ChatGroup as "", never as
        // null.
        if (TextUtils.isEmpty(newGroupName) && TextUtils.isEmpty(newGroupAvatar)) {
            return null;
        }
        ChatGroup group = new ChatGroup(groupId, newGroupName, newGroupAvatar);
        return group;
    }

    //*****************************************群邀请*************************************************//

    /**
     * @param inviteUniqueId
     * @param groupId
     * @param groupName
     * @param groupAvatar
     * @param masterAndManager
     * @param verified
     * @param inviterId
     * @param inviterNo
     * @param inviterName
     * @param inviterAvatar
     * @param inviterRole
     * @param inviteCode
     * @return
     */
    public static KCmdMsgBody groupInvite(String inviteUniqueId, String groupId, String groupName, String groupAvatar,
                                          String masterAndManager, int verified,
                                          long inviterId, String inviterNo, String inviterName, String inviterAvatar, String inviterRole,
                                          String inviteCode) {
        // Invite payload, sent with code 17.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("inviteUniqueId", inviteUniqueId);
        // The invite is stamped with the sender's clock in milliseconds at build time.
        // getInviteTime reads it, and groupInviteReply receives it back as its inviteTime
        // argument.
        jsonObject.addProperty("inviteTime", System.currentTimeMillis());
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("groupName", groupName);
        jsonObject.addProperty("groupAvatar", groupAvatar);
        jsonObject.addProperty("masterAndManager", masterAndManager);
        // The int is written as given and read back by getVerifyType, which gives -1 when it is
        // absent.
        jsonObject.addProperty("verified", verified);
        jsonObject.addProperty("inviteCode", inviteCode);
        // The invite uses the "inviterId" key read by getInviterId. The join builders store their
        // inviter under "inviter" instead, which only getInviter reads.
        jsonObject.addProperty("inviterId", inviterId);
        jsonObject.addProperty("inviterNo", inviterNo);
        jsonObject.addProperty("inviterName", inviterName);
        jsonObject.addProperty("inviterAvatar", inviterAvatar);
        jsonObject.addProperty("inviterRole", inviterRole);//邀请人身份
        return new KCmdMsgBody(17, jsonObject.toString());
    }

    /**
     * The reply echoes the invitation's details and adds the replier's identity under applyUser*
     * keys, readable with getApplyUserId or getRemoteIdByApply and with getApplyUserName. No
     * signature or md5 is written, so those getters return "" on this body.
     */
    public static KCmdMsgBody groupInviteReply(String inviteUniqueId,
                                               long inviteTime, int verifyId, String inviterRole,
                                               String groupId, String groupName, String groupAvatar,
                                               int option,
                                               long myId, String myNo, String myName, String myAvatar) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("inviteUniqueId", inviteUniqueId);
        // The original invitation time is passed in rather than stamped again, so both sides refer
        // to the same moment. If the caller's getInviteTime had failed, -1 travels on unchanged.
        jsonObject.addProperty("inviteTime", inviteTime);
        // The parameter name differs, but it is stored under the same "verified" key as in
        // groupInvite, so getVerifyType reads both bodies alike.
        jsonObject.addProperty("verified", verifyId);
        jsonObject.addProperty("inviterRole", inviterRole);
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("groupName", groupName);
        jsonObject.addProperty("groupAvatar", groupAvatar);
        // The answer is stored under "option", read by getOption.
        jsonObject.addProperty("option", option);
        jsonObject.addProperty("applyUserId", myId);
        jsonObject.addProperty("applyUserNo", myNo);
        jsonObject.addProperty("applyUserAvatar", myAvatar);
        jsonObject.addProperty("applyUserName", myName);
        return new KCmdMsgBody(32, jsonObject.toString());
    }

    public static String getInviteUniqueId(JsonObject body) {
        try {
            return body.get("inviteUniqueId").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getInviteCode(JsonObject body) {
        try {
            return body.get("inviteCode").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns -1 when the time is missing or not numeric. Callers comparing times should check for
     * this value first.
     */
    public static long getInviteTime(JsonObject body) {
        try {
            return body.get("inviteTime").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getMasterAndManager(JsonObject body) {
        try {
            return body.get("masterAndManager").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static long getInviterId(JsonObject body) {
        try {
            return body.get("inviterId").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getInviterNo(JsonObject body) {
        try {
            return body.get("inviterNo").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getInviterName(JsonObject body) {
        try {
            return body.get("inviterName").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getInviterAvatar(JsonObject body) {
        try {
            return body.get("inviterAvatar").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getInviterRole(JsonObject body) {
        try {
            return body.get("inviterRole").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGroupName(JsonObject body) {
        try {
            return body.get("groupName").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGroupAvatar(JsonObject body) {
        try {
            return body.get("groupAvatar").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    //********************************************群加入、需验证**********************************************//

    /**
     * 加入验证的申请
     *
     * @param applyUniqueId
     * @param groupId
     * @param inviterId
     * @param verifyInfo    申请的原因，附言
     * @param me            用户对象
     * @return
     */
    public static KCmdMsgBody groupJoinApplyVerify(String applyUniqueId,
                                                   String groupId,
                                                   long inviterId,
                                                   String verifyInfo,
                                                   User me) {
        // Fills groupName and groupAvatar with "" and takes the applicant's fields from the User
        // object, with the nickname passed as the name. A null me throws NullPointerException
        // before any JSON is built.
        return groupJoinApplyVerify(applyUniqueId, groupId,
                "", "",
                inviterId, verifyInfo,
                me.getImUserId(), me.getImUserNo(), me.getNickname(), me.getAvatarUrl(), me.getMd5Info());
    }

    public static KCmdMsgBody groupJoinApplyVerify(String applyUniqueId,
                                                   String groupId,
                                                   String groupName,
                                                   String groupAvatar,
                                                   long inviterId,
                                                   String verifyInfo,
                                                   long applyUserId,
                                                   String applyUserNo,
                                                   String applyUserName,
                                                   String applyUserAvatar,
                                                   String applyUserMd5) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("applyUniqueId", applyUniqueId);
        // The request is stamped with the current time in milliseconds. groupJoinVerifyReply
        // carries it on through its applyTime argument, which the handler gets from getApplyTime.
        jsonObject.addProperty("applyTime", System.currentTimeMillis());
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("groupName", groupName);
        jsonObject.addProperty("groupAvatar", groupAvatar);
        // The applicant id is written twice, as applyUserId and as newMemberId. As a result both
        // getApplyUserId and getNewMemberId return it on a request body.
        jsonObject.addProperty("applyUserId", applyUserId);
        // The inviter is stored under "inviter", read by getInviter, not by getInviterId.
        jsonObject.addProperty("inviter", inviterId);
        jsonObject.addProperty("verifyInfo", verifyInfo);

        jsonObject.addProperty("newMemberId", applyUserId);
        jsonObject.addProperty("newMemberNo", applyUserNo);
        jsonObject.addProperty("newMemberName", applyUserName);
        jsonObject.addProperty("newMemberAvatar", applyUserAvatar);
        jsonObject.addProperty("newMemberMd5", applyUserMd5);
        // Code 19 marks a request that needs approval. groupJoinApplyUnVerify writes exactly the
        // same keys but uses code 30.
        return new KCmdMsgBody(19, jsonObject.toString());
    }

    /**
     * 回复加入申请
     *
     * @param applyUniqueId
     * @param applyTime
     * @param groupId
     * @param groupName
     * @param groupAvatar
     * @param handler       处理人账号id
     * @param applyUserId   申请加入人的账号id
     * @param agree
     * @param newMemberId
     * @param newMemberNo
     * @param newMemberName
     * @param newMemberAvatar
     * @param newMemberMd5
     * @return
     */
    public static KCmdMsgBody groupJoinVerifyReply(String applyUniqueId,
                                                   long applyTime,
                                                   String groupId,
                                                   String groupName,
                                                   String groupAvatar,
                                                   long handler,
                                                   long applyUserId,
                                                   boolean agree,
                                                   long newMemberId,
                                                   String newMemberNo,
                                                   String newMemberName,
                                                   String newMemberAvatar,
                                                   String newMemberMd5) {
        // The handler's decision is sent with code 18, echoing the request's id, time and group
        // fields.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("applyUniqueId", applyUniqueId);
        jsonObject.addProperty("applyTime", applyTime);
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("groupName", groupName);
        jsonObject.addProperty("groupAvatar", groupAvatar);
        jsonObject.addProperty("applyUserId", applyUserId);
        jsonObject.addProperty("handler", handler);
        // A boolean becomes 1 for agree and 0 for refuse, the same numbers as
        // ApplyStatus.STATUS_AGREE and STATUS_DISAGREE.
        jsonObject.addProperty("option", agree ? 1 : 0);
        // The new member's details are written only on agreement. After a refusal getNewMemberId
        // returns -1 and the string getters return "", so a receiver should check getOption before
        // using them.
        if (agree) {
            jsonObject.addProperty("newMemberId", newMemberId);
            jsonObject.addProperty("newMemberNo", newMemberNo);
            jsonObject.addProperty("newMemberName", newMemberName);
            jsonObject.addProperty("newMemberAvatar", newMemberAvatar);
            jsonObject.addProperty("newMemberMd5", newMemberMd5);
        }
        return new KCmdMsgBody(18, jsonObject.toString());
    }

    //********************************************群加入、无需验证**********************************************//

    /**
     * 群-不需要验证
     *
     * @param applyUniqueId
     * @param groupId
     * @param inviterId
     * @param verifyInfo
     * @param me
     * @return
     */
    public static KCmdMsgBody groupJoinApplyUnVerify(String applyUniqueId,
                                                     String groupId,
                                                     long inviterId,
                                                     String verifyInfo,
                                                     User me) {
        // Same expansion as the verified overload: the group name and avatar become "" and the
        // applicant comes from me. A null me throws.
        return groupJoinApplyUnVerify(applyUniqueId, groupId,
                "", "",
                inviterId, verifyInfo,
                me.getImUserId(), me.getImUserNo(), me.getNickname(), me.getAvatarUrl(), me.getMd5Info());
    }

    /**
     * @param applyUniqueId
     * @param groupId
     * @param groupName
     * @param groupAvatar
     * @param inviterId
     * @param verifyInfo
     * @param applyUserId
     * @param applyUserNo
     * @param applyUserName
     * @param applyUserAvatar
     * @param applyUserMd5
     * @return
     */
    public static KCmdMsgBody groupJoinApplyUnVerify(String applyUniqueId,
                                                     String groupId,
                                                     String groupName,
                                                     String groupAvatar,
                                                     long inviterId,
                                                     String verifyInfo,
                                                     long applyUserId,
                                                     String applyUserNo,
                                                     String applyUserName,
                                                     String applyUserAvatar,
                                                     String applyUserMd5) {
        // The keys are identical to groupJoinApplyVerify, including the duplicated applicant id
        // and the "inviter" key.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("applyUniqueId", applyUniqueId);
        jsonObject.addProperty("applyTime", System.currentTimeMillis());
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("groupName", groupName);
        jsonObject.addProperty("groupAvatar", groupAvatar);
        jsonObject.addProperty("applyUserId", applyUserId);
        jsonObject.addProperty("inviter", inviterId);
        jsonObject.addProperty("verifyInfo", verifyInfo);

        jsonObject.addProperty("newMemberId", applyUserId);
        jsonObject.addProperty("newMemberNo", applyUserNo);
        jsonObject.addProperty("newMemberName", applyUserName);
        jsonObject.addProperty("newMemberAvatar", applyUserAvatar);
        jsonObject.addProperty("newMemberMd5", applyUserMd5);

        // Code 30 is the only thing that tells this request apart from the code-19 one.
        return new KCmdMsgBody(30, jsonObject.toString());
    }

    /**
     * Reads the "verified" int written by groupInvite and groupInviteReply, or returns -1.
     */
    public static int getVerifyType(JsonObject body) {
        try {
            return body.get("verified").getAsInt();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getGroupId(JsonObject body) {
        try {
            return body.get("groupId").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the "inviter" key written by both join builders. Invite bodies store "inviterId"
     * instead, so this returns -1 on them.
     */
    public static long getInviter(JsonObject body) {
        try {
            return body.get("inviter").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * "handler" is written by groupJoinVerifyReply and by groupKick, so this reads the acting
     * user's id from either body.
     */
    public static long getHandler(JsonObject body) {
        try {
            return body.get("handler").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads the same key as getApplyOpinion, so both give the same result on any body.
     */
    public static int getOption(JsonObject body) {
        try {
            return body.get("option").getAsInt();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * -1 when applyTime is absent, for example on invite bodies, which use inviteTime.
     */
    public static long getApplyTime(JsonObject body) {
        try {
            return body.get("applyTime").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * On a join request this equals the applicant id. On a refused reply the key is missing, so
     * the result is -1.
     */
    public static long getNewMemberId(JsonObject body) {
        try {
            return body.get("newMemberId").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getNewMemberNo(JsonObject body) {
        try {
            return body.get("newMemberNo").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNewMemberAvatar(JsonObject body) {
        try {
            return body.get("newMemberAvatar").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNewMemberName(JsonObject body) {
        try {
            return body.get("newMemberName").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNewMemberMd5(JsonObject body) {
        try {
            return body.get("newMemberMd5").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getApplyUserName(JsonObject body) {
        try {
            return body.get("applyUserName").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    // ********************************************群退出********************************************//

    public static KCmdMsgBody groupQuit(String groupId, long myId, String myName) {
        // Code 20 carries only the group and the leaving user's id and name, under applyUser* keys
        // read by getApplyUserId and getApplyUserName.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("applyUserId", myId);
        jsonObject.addProperty("applyUserName", myName);
        return new KCmdMsgBody(20, jsonObject.toString());
    }

    public static long getApplyUserId(JsonObject body) {
        try {
            return body.get("applyUserId").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    // **************************************************群踢人***************************************************//

    public static KCmdMsgBody groupKick(String groupId, long myId, List<String> removedIds, HashMap<String, String> removedInfo) {
        // Code 21 names the acting user under "handler" and describes the removed members in two
        // properties.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("handler", myId);
        // The id list is serialized to JSON text and stored as a string property, so the body
        // holds escaped text rather than a nested array. For example ["7","9"] is stored as the
        // string "[\"7\",\"9\"]", which getRemovedId decodes twice.
        jsonObject.addProperty("removedId", new Gson().toJson(removedIds));
        // The info map is stored the same way, as JsonUtil text inside a string property.
        // getRemovedInfo reverses it with JsonUtil.toMap.
        jsonObject.addProperty("removedInfo", JsonUtil.toJson(removedInfo));
        return new KCmdMsgBody(21, jsonObject.toString());
    }

    /**
     * 获取被踢人id列表
     *
     * @param body
     * @return null-异常
     */
    public static List<String> getRemovedId(JsonObject body) {
        try {
            // Must mirror groupKick's double encoding: the value is first read as text, then
            // parsed as a JSON array.
            String removedIdStr = body.get("removedId").getAsString();
            // The anonymous TypeToken subclass keeps the List<String> element type available at
            // runtime, so Gson builds a list of strings.
            List<String> removedId = new Gson().fromJson(removedIdStr, new TypeToken<List<String>>() {
            }.getType());
            return removedId;
        } catch (Exception e) {
            // Unlike the single-key getters, this returns null on failure, so callers must check
            // for null before iterating.
            return null;
        }
    }

    /**
     * 获取被踢人信息
     *
     * @param body
     * @return null-异常
     */
    public static Map<String, Object> getRemovedInfo(JsonObject body) {
        try {
            String removedInfoStr = body.get("removedInfo").getAsString();
            // Any parse failure inside JsonUtil.toMap is caught like the missing-key case and
            // gives null.
            return JsonUtil.toMap(removedInfoStr);
        } catch (Exception e) {
            return null;
        }
    }

    //*******************************************群管理员变化****************************************************//

    /**
     * 设置新管理人
     *
     * @param isAdd
     * @param groupId
     * @param groupName
     * @param groupAvatar
     * @param administratorId
     * @param administratorName
     * @return
     */
    public static KCmdMsgBody groupManagerChange(boolean isAdd,
                                                 String groupId,
                                                 String groupName,
                                                 String groupAvatar,
                                                 long administratorId,
                                                 String administratorName) {
        JsonObject jsonObject = new JsonObject();
        // isAdd becomes ADD (1) or DELETE (0), written to the "type" key.
        jsonObject.addProperty("type", isAdd ? ADD : DELETE);
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("groupName", groupName);
        jsonObject.addProperty("groupAvatar", groupAvatar);
        jsonObject.addProperty("administratorId", administratorId);
        jsonObject.addProperty("administratorName", administratorName);
        // Code 22. The affected administrator is identified by the id and name read with
        // getAdministratorId and getAdministratorName.
        return new KCmdMsgBody(22, jsonObject.toString());
    }

    public static long getAdministratorId(JsonObject body) {
        try {
            return body.get("administratorId").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getAdministratorName(JsonObject body) {
        try {
            return body.get("administratorName").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the generic "type" key. groupNotice and dynamicChange write that key too, so this
     * getter also serves their bodies.
     */
    public static int getChangeType(JsonObject body) {
        try {
            return body.get("type").getAsInt();
        } catch (Exception e) {
            return -1;
        }
    }

    //*************************************群主变化******************************************//

    public static KCmdMsgBody groupMasterChange(String groupId,
                                                String groupName,
                                                String groupAvatar,
                                                long oldMasterId,
                                                long newMasterId,
                                                String oldMasterName,
                                                String newMasterName) {
        // Code 23 records both the previous and the new owner, each readable through its own
        // getter.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("groupName", groupName);
        jsonObject.addProperty("groupAvatar", groupAvatar);
        jsonObject.addProperty("oldMasterId", oldMasterId);
        jsonObject.addProperty("newMasterId", newMasterId);
        jsonObject.addProperty("oldMasterName", oldMasterName);
        jsonObject.addProperty("newMasterName", newMasterName);
        return new KCmdMsgBody(23, jsonObject.toString());
    }

    public static long getNewMasterId(JsonObject body) {
        try {
            return body.get("newMasterId").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getNewMasterName(JsonObject body) {
        try {
            return body.get("newMasterName").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static long getOldMasterId(JsonObject body) {
        try {
            return body.get("oldMasterId").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getOldMasterName(JsonObject body) {
        try {
            return body.get("oldMasterName").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    //*********************************************群公告变更******************************************************//

    public static KCmdMsgBody groupNotice(int type,
                                          String groupId,
                                          long noticeId) {
        // Code 24. The type int is stored as given and read back through getChangeType.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("noticeId", noticeId);
        return new KCmdMsgBody(24, jsonObject.toString());
    }

    /**
     * Returns -1 when noticeId is absent or not numeric.
     */
    public static long getNoticeId(JsonObject body) {
        try {
            return body.get("noticeId").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

//*********************************************群解散******************************************************//

    public static KCmdMsgBody groupDissolve(String groupId,
                                            String groupName,
                                            long applyUserId) {
        // Code 31 reuses the applyUserId key for the acting user, so getApplyUserId reads it.
        // getGroupName returns the group name.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("groupName", groupName);
        jsonObject.addProperty("applyUserId", applyUserId);
        return new KCmdMsgBody(31, jsonObject.toString());
    }

//*****************************动态变更******************************************************//

    public static KCmdMsgBody dynamicChange(int type,
                                            long dynamicId) {
        // Code 25. The type int is stored as given and read through getChangeType, the dynamic id
        // through getDynamicId.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("dynamicId", dynamicId);
        return new KCmdMsgBody(25, jsonObject.toString());
    }

    public static KCmdMsgBody dynamicReplyChange(String replyType,
                                                 int type,
                                                 long replyId,
                                                 long dynamicId,
                                                 String actNo,
                                                 String targetActNo,
                                                 String replyContent) {
        // Code 26 holds both the string "replyType" and the int "type". They are separate keys,
        // read by getReplyType and getChangeType.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("replyType", replyType);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("replyId", replyId);
        jsonObject.addProperty("dynamicId", dynamicId);
        jsonObject.addProperty("actNo", actNo);
        jsonObject.addProperty("targetActNo", targetActNo);
        jsonObject.addProperty("replyContent", replyContent);
        return new KCmdMsgBody(26, jsonObject.toString());
    }

    /**
     * Returns -1 when replyId is missing, as on code-25 bodies, which carry no reply.
     */
    public static long getReplyId(JsonObject body) {
        try {
            return body.get("replyId").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getReplyType(JsonObject body) {
        try {
            return body.get("replyType").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static long getDynamicId(JsonObject body) {
        try {
            return body.get("dynamicId").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getActNo(JsonObject body) {
        try {
            return body.get("actNo").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTargetActNo(JsonObject body) {
        try {
            return body.get("targetActNo").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getReplyContent(JsonObject body) {
        try {
            return body.get("replyContent").getAsString();
        } catch (Exception e) {
            return "";
        }
    }
}
