/*
 * Builds friend-request SystemMessage objects whose data field is a JSON string, and reads fields
 * back out of such JSON. The builders take the remote user's details directly, or, in one
 * overload, pull them from a User and a command body and then delegate. Outgoing applies and
 * replies get type 10 and received applies type 11, the same numbers SysMsgHelper uses to query
 * new-friend messages. Each getter returns a fixed default when its key is absent, null or of the
 * wrong kind, so the getters do not throw.
 */
package ixvivex.com.kimsdk.external.systemMsg;

import com.google.gson.JsonObject;

import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class FriendInviteHelper {

    /**
     * The direction argument is derived from type: 0 gives 1, and every other value, for example 1
     * or -1, gives 2. The message time is the current clock, and remoteUserId as a decimal string
     * fills both the first and the seventh constructor arguments.
     */
    public static SystemMessage addFriendApply(String sessionId, int type, String verifyInfo, String remarkName, long friendGroupNo, long remoteUserId, String remoteUserNo, String remoteUserName, String remoteUserAvatar, String remoteUserSignature, String remoteUserMd5) {
        int direction = 0;
        if (type == 0) {
            direction = 1;
        } else {
            direction = 2;
        }
        SystemMessage systemMessage = new SystemMessage("" + remoteUserId, remoteUserName, remoteUserAvatar, 10, "",
                addFriendApplySysData(remarkName, friendGroupNo, remoteUserNo, remoteUserSignature, remoteUserMd5, type, verifyInfo),
                "" + remoteUserId, direction, 1, System.currentTimeMillis());
        return systemMessage;
    }

    /**
     * Reads the verify text from the parsed command body and every other field from remoteUser,
     * then delegates to the eleven-argument overload; the session id is the user's IM id as a
     * string.
     */
    public static SystemMessage addFriendApply(int type, KCmdMsgBody cmdMsgBody, User remoteUser) {
        JsonObject cmdBody = JsonUtil.toJsonObject(cmdMsgBody.cmdBody());
        String sessionId = "" + remoteUser.getImUserId();
        String applyStr = CmdBodyHelper.getApplyVerifyInfo(cmdBody);
        String remarkName = remoteUser.getMarkName();
        long friendGroupNo = remoteUser.getFriendGroupNo();
        long remoteUserId = remoteUser.getImUserId();
        String remoteUserNo = remoteUser.getImUserNo();
        String remoteUserName = remoteUser.getNickname();
        String remoteUserAvatar = remoteUser.getAvatarUrl();
        String remoteUserSignature = remoteUser.getSignature();
        String remoteUserMd5 = remoteUser.getMd5Info();
        return addFriendApply(sessionId, type, applyStr, remarkName, friendGroupNo, remoteUserId, remoteUserNo, remoteUserName, remoteUserAvatar, remoteUserSignature, remoteUserMd5);
    }

    /**
     * Unlike addFriendApply, the caller supplies the timestamp, and the JSON body has no
     * remarkName or friendGroupNo keys, so getRemarkName and getFriendGroupNo return "" and 0 for
     * these messages. Direction follows verifyType in the same way: 0 gives 1, anything else gives
     * 2.
     */
    public static SystemMessage recAddFriendApply(String sessionId, int verifyType, String verifyInfo, long timeStamp, long remoteUserId, String remoteUserNo, String remoteUserName, String remoteUserAvatar, String remoteUserSignature, String remoteUserMd5) {
        int direction = 0;
        if (verifyType == 0) {
            direction = 1;
        } else {
            direction = 2;
        }
        SystemMessage systemMessage = new SystemMessage("" + remoteUserId, remoteUserName, remoteUserAvatar, 11, "",
                addFriendSysData(remoteUserNo, remoteUserSignature, remoteUserMd5, verifyType, verifyInfo),
                "" + remoteUserId, direction, 0, timeStamp);
        return systemMessage;
    }

    /**
     * Changes the given message in place and returns the same instance: status becomes 1 when
     * agreed and 0 otherwise, and isRead is set to 1. Nothing is stored here.
     */
    public static SystemMessage dealRecAddFriendApply(SystemMessage systemMessage, boolean isAgree) {
        systemMessage.setStatus(isAgree ? 1 : 0);
        systemMessage.setIsRead(1);
        return systemMessage;
    }

    /**
     * The option value goes into the position that the apply builders fill with direction. The
     * body is written with an empty remark name, group number 0, verifyType 1 and empty verify
     * info, so those getters return these values rather than their fallbacks.
     */
    public static SystemMessage recAddFriendReply(String sessionId, int option, long remoteUserId, String remoteUserNo, String remoteUserName, String remoteUserAvatar, String remoteUserSignature, String remoteUserMd5) {
        SystemMessage systemMessage = new SystemMessage("" + remoteUserId, remoteUserName, remoteUserAvatar, 10, "",
                addFriendApplySysData("", 0, remoteUserNo, remoteUserSignature, remoteUserMd5, 1, ""),
                "" + remoteUserId, option, 0, System.currentTimeMillis());
        return systemMessage;
    }

    /**
     * Gson stores a null string argument as JSON null, which the string getters below turn into
     * "".
     */
    private static String addFriendSysData(String userNo, String signature, String md5Info, int verifyType, String verifyInfo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("remoteUserNo", userNo);
        jsonObject.addProperty("remoteUserSignature", signature);
        jsonObject.addProperty("remoteUserMd5", md5Info);
        jsonObject.addProperty("verifyType", verifyType);
        jsonObject.addProperty("verifyInfo", verifyInfo);
        return jsonObject.toString();
    }

    private static String addFriendApplySysData(String remarkName, long friendGroupNo, String userNo, String signature, String md5Info, int verifyType, String verifyInfo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("remarkName", remarkName);
        jsonObject.addProperty("friendGroupNo", friendGroupNo);
        jsonObject.addProperty("remoteUserNo", userNo);
        jsonObject.addProperty("remoteUserSignature", signature);
        jsonObject.addProperty("remoteUserMd5", md5Info);
        jsonObject.addProperty("verifyType", verifyType);
        jsonObject.addProperty("verifyInfo", verifyInfo);
        return jsonObject.toString();
    }

    /**
     * Returns "" when the key is missing, holds JSON null, or sysBodyJson is null, because each of
     * these cases throws inside the try. This getter and getRemoteUserSignature also print the
     * stack trace; the others stay silent.
     */
    public static String getRemoteUserNo(JsonObject sysBodyJson) {
        try {
            return sysBodyJson.get("remoteUserNo").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getRemoteUserSignature(JsonObject sysBodyJson) {
        try {
            return sysBodyJson.get("remoteUserSignature").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getRemoteUserMd5(JsonObject sysBodyJson) {
        try {
            return sysBodyJson.get("remoteUserMd5").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    public static String getVerifyInfo(JsonObject sysBodyJson) {
        try {
            return sysBodyJson.get("verifyInfo").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The fallback is -1, which neither VerifyType constant uses, so a missing value can be told
     * apart from a real one.
     */
    public static int getVerifyType(JsonObject sysBodyJson) {
        try {
            return sysBodyJson.get("verifyType").getAsInt();
        } catch (Exception e) {
        }
        return -1;
    }

    public static String getRemarkName(JsonObject sysBodyJson) {
        try {
            return sysBodyJson.get("remarkName").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The fallback 0 is also the value recAddFriendReply writes, so a stored 0 and a missing key
     * read the same.
     */
    public static long getFriendGroupNo(JsonObject sysBodyJson) {
        try {
            return sysBodyJson.get("friendGroupNo").getAsLong();
        } catch (Exception e) {
        }
        return 0;
    }

    public static String addFriendApplyData(String sysBody, long lastUpdateTime, int direction, String uniqueId, long imUserId, String imUserNo, String nickName) {
        return null;
    }

    private static String getSysBody(int applyNum, String reason, int status) {

        return "";
    }
}
