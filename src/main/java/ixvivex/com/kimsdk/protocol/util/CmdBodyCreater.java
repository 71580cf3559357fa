/*
 * Builds the JSON payloads of friend command messages. Each method fills a fresh Gson object with
 * the people and texts involved, serializes it and wraps the string in a KCmdMsgBody tagged with
 * the matching CmdType code. The methods share no state and can be called in any order. The apply
 * bodies and the reply body all use the applyUniqueId key, so a reply can name the apply it
 * answers.
 */
package ixvivex.com.kimsdk.protocol.util;

import com.google.gson.JsonObject;

import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.protocol.BodyInfo.CmdType;

public class CmdBodyCreater {

    /**
     * Values written to the opinion field of a reply body: true maps to 1 and false to 0.
     */
    public static final int AGREE = 1;
    public static final int DISAGREE = 0;

    /**
     * @param applyUserId - 对方ID(uniqueid)(加的人)
     * @param applyUserAvatar - 对方头像(加的人)
     * @param applyUserName - 对方昵称(加的人)
     * @param applyUserSignature - 对方签名(加的人)
     * @param applyUserMd5   - 对方md5(加的人)
     * @param verifyInfo - 验证信息
     * @return KCmdMsgBody - 返回创建好的命令体
     */
    public static KCmdMsgBody addFriendCmdBoby(long applyUserId, String applyUserAvatar, String applyUserName,
            String applyUserSignature, String applyUserMd5, String verifyInfo) {
        JsonObject jsonObject = new JsonObject();
        // The same id goes in twice, as text under applyUniqueId and as a number under
        // applyUserId; for example, 42 becomes "42" and 42.
        jsonObject.addProperty("applyUniqueId", applyUserId + "");
        jsonObject.addProperty("applyUserId", applyUserId);
        jsonObject.addProperty("applyUserAvatar", applyUserAvatar);
        jsonObject.addProperty("applyUserName", applyUserName);
        jsonObject.addProperty("applyUserSignature", applyUserSignature);
        jsonObject.addProperty("applyUserMd5", applyUserMd5);
        jsonObject.addProperty("verifyInfo", verifyInfo);
        // Tagged with code 12, the inform command, unlike addFriendApplyCmdBoby, which uses code
        // 13 and sends no signature or md5.
        return new KCmdMsgBody(CmdType.ADD_FRIEND_INFORM, jsonObject.toString());
    }

    /**
     * @param applyUserId - 对方ID(uniqueid)(加的人)
     * @param applyUserAvatar - 对方头像(加的人)
     * @param applyUserName - 对方昵称(加的人)
     * @param verifyInfo - 验证信息
     * @return KCmdMsgBody - 返回创建好的命令体
     */
    public static KCmdMsgBody addFriendApplyCmdBoby(long applyUserId, String applyUserAvatar, String applyUserName,
            String verifyInfo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("applyUniqueId", applyUserId + "");
        jsonObject.addProperty("applyUserId", applyUserId);
        jsonObject.addProperty("applyUserAvatar", applyUserAvatar);
        jsonObject.addProperty("applyUserName", applyUserName);
        jsonObject.addProperty("verifyInfo", verifyInfo);
        return new KCmdMsgBody(CmdType.ADD_FRIEND_APPLY_VERTIFY, jsonObject.toString());
    }

    /**
     * @param applyUniqueId - 申请唯一ID(uniqueid)
     * @param opinion - 对申请人的意见
     * @param responseUserId - 对方ID(uniqueid)(回复的人)
     * @param responseUserAvatar - 对方头像(回复的人)
     * @param responseUserName - 对方昵称(回复的人)
     * @param responseUserSignature - 对方签名(回复的人)
     * @param responseUserMd5 - 对方md5(回复的人)
     * @return KCmdMsgBody - 返回创建好的命令体
     */
    public static KCmdMsgBody addFriendApplyResponseCmdBoby(String applyUniqueId, boolean opinion,
            long responseUserId, String responseUserAvatar, String responseUserName, String responseUserSignature,
            String responseUserMd5) {
        JsonObject jsonObject = new JsonObject();
        // Written as given, so it only lines up with an apply when it equals that apply's
        // applyUniqueId text, for example "42".
        jsonObject.addProperty("applyUniqueId", applyUniqueId);
        jsonObject.addProperty("opinion", opinion ? AGREE : DISAGREE);
        jsonObject.addProperty("responseUserId", responseUserId);
        jsonObject.addProperty("responseUserAvatar", responseUserAvatar);
        jsonObject.addProperty("responseUserName", responseUserName);
        jsonObject.addProperty("responseUserSignature", responseUserSignature);
        jsonObject.addProperty("responseUserMd5", responseUserMd5);
        return new KCmdMsgBody(CmdType.REPLY_FRIEND_APPLY_VERTIFY, jsonObject.toString());
    }

    /**
     * @param applyUserId - 被删者ID
     * @return KCmdMsgBody - 返回创建好的命令体
     */
    public static KCmdMsgBody deleteFriendCmdBoby(long applyUserId) {
        JsonObject jsonObject = new JsonObject();
        // Only the removed user's id is sent, as a number; no applyUniqueId string is added here.
        jsonObject.addProperty("applyUserId", applyUserId);
        return new KCmdMsgBody(CmdType.DELETE_FRIEND_INFORM, jsonObject.toString());
    }

}
