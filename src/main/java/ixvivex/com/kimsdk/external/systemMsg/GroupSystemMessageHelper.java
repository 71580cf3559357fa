/*
 * Builds group-related SystemMessage objects, each with a JSON data string, and reads fields back
 * from that JSON. Each builder picks a type number from 1, 2, 3, 4, 5, 7, 8 or 9, the set
 * SysMsgHelper queries for non-friend messages. It also sets a unique id that is either passed in
 * or derived from the group id. Private helpers assemble the JSON, and the public getters read it
 * back, returning -1 or "" when a key is absent, null or not convertible. joinGroupReply,
 * updateHandlerAndStatus and updateStatus change an existing message in place instead of creating
 * one.
 */
package ixvivex.com.kimsdk.external.systemMsg;

import com.google.gson.JsonObject;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class GroupSystemMessageHelper {
    /**
     * Type 1, with the given timestamp used both as inviteTime in the body and as the message
     * time. The body has no remoteUserNo key, so getRemoteUserNo returns "" for these messages.
     */
    public static SystemMessage groupInvite(String sessionId, String groupName, String groupAvatar, String applyUniqueId, int verifyType, String inviterRole, long timestamp, long remoteUserId, String remoteUserName, String remoteUserAvatar) {
        // The body keys here are a subset of recGroupInviteReply's, so the same getters read both.
        JsonObject jsonObjectSysBody = new JsonObject();
        jsonObjectSysBody.addProperty("verifyType", verifyType);
        jsonObjectSysBody.addProperty("inviterRole", inviterRole);
        jsonObjectSysBody.addProperty("inviteTime", timestamp);
        jsonObjectSysBody.addProperty("remoteUserId", remoteUserId);
        jsonObjectSysBody.addProperty("remoteUserName", remoteUserName);
        jsonObjectSysBody.addProperty("remoteUserAvatar", remoteUserAvatar);

        // The eighth argument is fixed at 2 here, whereas the join builders derive it from the
        // verify type.
        SystemMessage systemMessage = new SystemMessage(sessionId, groupName, groupAvatar, 1, "",
                jsonObjectSysBody.toString(), applyUniqueId, 2, 1, timestamp);
        return systemMessage;
    }

    /**
     * Also type 1, but the unique id is built from the group and user ids: session "g7" and user
     * 42 give "g7_42". The option value fills the eighth constructor argument. inviteTime comes
     * from the caller, while the message time is the current clock.
     */
    public static SystemMessage recGroupInviteReply(String sessionId, String groupName, String groupAvatar, String applyUniqueId, int verifyType, String inviterRole, long inviteTime, int option, long remoteUserId, String remoteUserNo, String remoteUserName, String remoteUserAvatar) {

        JsonObject jsonObjectSysBody = new JsonObject();
        jsonObjectSysBody.addProperty("verifyType", verifyType);
        jsonObjectSysBody.addProperty("inviterRole", inviterRole);
        jsonObjectSysBody.addProperty("inviteTime", inviteTime);
        jsonObjectSysBody.addProperty("remoteUserId", remoteUserId);
        jsonObjectSysBody.addProperty("remoteUserNo", remoteUserNo);
        jsonObjectSysBody.addProperty("remoteUserName", remoteUserName);
        jsonObjectSysBody.addProperty("remoteUserAvatar", remoteUserAvatar);

        SystemMessage systemMessage = new SystemMessage(sessionId, groupName, groupAvatar, 1, "",
                jsonObjectSysBody.toString(), sessionId + "_" + remoteUserId, option, 1, System.currentTimeMillis());
        return systemMessage;
    }

    /**
     * Type 2. It adds masterAndManager and inviteCode to the same body fields the invite reply
     * writes, and uses the caller's inviteUniqueId as the unique id.
     */
    public static SystemMessage recGroupInvite(String sessionId, String groupName, String groupAvatar, String adminId, String inviteUniqueId, int verifyType, String inviterRole, long inviteTime, long remoteUserId, String remoteUserNo, String remoteUserName, String remoteUserAvatar, String inviteCode) {
        JsonObject jsonObjectSysBody = new JsonObject();
        jsonObjectSysBody.addProperty("masterAndManager", adminId);
        jsonObjectSysBody.addProperty("verifyType", verifyType);
        jsonObjectSysBody.addProperty("inviterRole", inviterRole);
        jsonObjectSysBody.addProperty("inviteTime", inviteTime);
        jsonObjectSysBody.addProperty("inviteCode", inviteCode);
        jsonObjectSysBody.addProperty("remoteUserId", remoteUserId);
        jsonObjectSysBody.addProperty("remoteUserNo", remoteUserNo);
        jsonObjectSysBody.addProperty("remoteUserName", remoteUserName);
        jsonObjectSysBody.addProperty("remoteUserAvatar", remoteUserAvatar);

        SystemMessage systemMessage = new SystemMessage(sessionId, groupName, groupAvatar, 2, "",
                jsonObjectSysBody.toString(), inviteUniqueId, 2, 1, System.currentTimeMillis());
        return systemMessage;
    }

    /**
     * Every getter below follows one pattern. JsonObject.get returns null for a missing key, and
     * getAsLong or getAsString then throws, as it also does for JSON null or a non-numeric value;
     * the catch turns any of these into the fallback.
     */
    public static long getRemoteUserId(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("remoteUserId").getAsLong();
        } catch (Exception e) {
        }
        return -1;
    }

    public static String getRemoteUserNo(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("remoteUserNo").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    public static String getRemoteUserName(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("remoteUserName").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    public static String getRemoteUserAvatar(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("remoteUserAvatar").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    public static String getInviteCode(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("inviteCode").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    public static long getInviteTime(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("inviteTime").getAsLong();
        } catch (Exception e) {
        }
        return -1;
    }

    public static String getInviterRole(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("inviterRole").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    public static String getMasterAndManager(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("masterAndManager").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    public static int getVerifyType(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("verifyType").getAsInt();
        } catch (Exception e) {
        }
        return -1;
    }

    public static String getVerifyInfo(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("verifyInfo").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Reads the "type" key, which in this class only groupManagerChangeSysBody writes (as
     * changeType); bodies from the other builders yield -1.
     */
    public static int getType(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("type").getAsInt();
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Direction comes from applyType: 0 gives 1, anything else gives 2. One timestamp serves as
     * both applyTime in the body and the message time. handler starts at -1, and applyType and
     * reason are stored as verifyType and verifyInfo.
     */
    public static SystemMessage joinGroupApply(String sessionId, String groupName, String groupAvatar, String applyUniqueId, int applyType, String reason, long inviter) {
        int direction = 0;
        if (applyType == 0) {
            direction = 1;
        } else {
            direction = 2;
        }
        long timestamp = System.currentTimeMillis();
        SystemMessage systemMessage = new SystemMessage(sessionId, groupName, groupAvatar, 3, "",
                joinGroupApplySysData(applyType, reason, inviter, -1, timestamp), applyUniqueId, direction, 1, timestamp);
        return systemMessage;
    }

    /**
     * Type 4, with the applicant's details in the body via joinGroupSysData. handler is preset to
     * -1 until joinGroupReply or updateHandlerAndStatus overwrites it. applyTimestamp goes into
     * the body, while the message time is the current clock.
     */
    public static SystemMessage recJoinGroupApply(String sessionId, String groupName, String groupAvatar, String applyUniqueId, int verifyType, String verifyInfo, long inviter, long newMemberId, String userNo, String remoteName, String remoteAvatar, String remoteMd5Info, long applyTimestamp) {
        int direction = 0;
        if (verifyType == 0) {
            direction = 1;
        } else {
            direction = 2;
        }
        SystemMessage systemMessage = new SystemMessage(sessionId, groupName, groupAvatar, 4, "",
                joinGroupSysData(verifyType, verifyInfo, inviter, -1, newMemberId, userNo, remoteName, remoteAvatar, remoteMd5Info, applyTimestamp), applyUniqueId, direction, 1, System.currentTimeMillis());
        return systemMessage;
    }

    /**
     * Sets status to 1 for agree and 0 otherwise and refreshes lastUpdateTime; the read flag is
     * left as it is.
     */
    public static SystemMessage joinGroupReply(SystemMessage systemMessage, boolean isAgree, long handler) {
        JsonObject jsonObject = JsonUtil.toJsonObject(systemMessage.getData());
        // The JSON round-trip keeps every existing key, and addProperty replaces any handler value
        // already present rather than adding a second one.
        jsonObject.addProperty("handler", handler);
        systemMessage.setData(jsonObject.toString());
        systemMessage.setStatus(isAgree ? 1 : 0);
        systemMessage.setLastUpdateTime(System.currentTimeMillis());
        return systemMessage;
    }

    /**
     * Works like joinGroupReply but accepts any status value, and it also sets isRead to 0, the
     * opposite of the 1 that dealRecAddFriendApply sets.
     */
    public static SystemMessage updateHandlerAndStatus(SystemMessage systemMessage, int status, long handler) {
        JsonObject jsonObject = JsonUtil.toJsonObject(systemMessage.getData());
        jsonObject.addProperty("handler", handler);
        systemMessage.setData(jsonObject.toString());
        systemMessage.setStatus(status);
        systemMessage.setLastUpdateTime(System.currentTimeMillis());
        systemMessage.setIsRead(0);
        return systemMessage;
    }

    /**
     * Leaves the JSON data untouched, unlike updateHandlerAndStatus.
     */
    public static SystemMessage updateStatus(SystemMessage systemMessage, int status) {
        systemMessage.setStatus(status);
        systemMessage.setLastUpdateTime(System.currentTimeMillis());
        systemMessage.setIsRead(0);
        return systemMessage;
    }

    /**
     * Shares type 3 with joinGroupApply. The body is built with verifyType 1, empty verify info
     * and empty user details, inviter -1 and the given handler; status fills the eighth
     * constructor argument.
     */
    public static SystemMessage recJoinGroupReply(String sessionId, String groupName, String groupAvatar, String applyUniqueId, long remoteUserId, long applyTimestamp, long handler, int status) {
        SystemMessage systemMessage = new SystemMessage(sessionId, groupName, groupAvatar, 3, "",
                joinGroupSysData(1, "", -1, handler, remoteUserId, "", "", "", "", applyTimestamp), applyUniqueId, status, 1, System.currentTimeMillis());

        return systemMessage;
    }

    /**
     * Writes ten keys; applyUserId, applyUserNo, applyUserName, applyUserAvatar, applyUserMd5,
     * applyTime and handler are read back by getApplyId, getApplyNo, getApplyName, getApplyAvatar,
     * getApplyMd5, getApplyTime and getHandler.
     */
    private static String joinGroupSysData(int verifyType, String verifyInfo, long inviter, long handler, long applyUserId, String applyUserNo, String applyUserName, String applyUserAvatar, String applyUserMd5, long applyTime) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("verifyType", verifyType);
        jsonObject.addProperty("verifyInfo", verifyInfo);
        jsonObject.addProperty("applyUserId", applyUserId);
        jsonObject.addProperty("applyUserNo", applyUserNo);
        jsonObject.addProperty("applyUserAvatar", applyUserAvatar);
        jsonObject.addProperty("applyUserName", applyUserName);
        jsonObject.addProperty("applyUserMd5", applyUserMd5);
        jsonObject.addProperty("inviter", inviter);
        jsonObject.addProperty("handler", handler);
        jsonObject.addProperty("applyTime", applyTime);
        return jsonObject.toString();
    }

    /**
     * Writes no applicant fields, so getApplyId and the other applicant getters return their
     * fallbacks for messages built from this body.
     */
    private static String joinGroupApplySysData(int verifyType, String verifyInfo, long inviter, long handler, long applyTime) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("verifyType", verifyType);
        jsonObject.addProperty("verifyInfo", verifyInfo);
        jsonObject.addProperty("inviter", inviter);
        jsonObject.addProperty("handler", handler);
        jsonObject.addProperty("applyTime", applyTime);
        return jsonObject.toString();
    }

    public static long getApplyTime(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("applyTime").getAsLong();
        } catch (Exception e) {
        }
        return -1;
    }

    public static long getApplyId(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("applyUserId").getAsLong();
        } catch (Exception e) {
        }
        return -1;
    }

    public static String getApplyNo(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("applyUserNo").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    public static String getApplyAvatar(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("applyUserAvatar").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    public static String getApplyName(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("applyUserName").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    public static String getApplyMd5(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("applyUserMd5").getAsString();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * A result of -1 can mean either a missing key or the -1 preset that the join builders write,
     * because both read the same.
     */
    public static long getHandler(JsonObject sysBodyJsonObj) {
        try {
            return sysBodyJsonObj.get("handler").getAsLong();
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Type 5, with an empty unique id and a body that holds only memberId.
     */
    public static SystemMessage recGroupBekicked(String sessionId, String groupName, String groupAvatar, long memberId) {
        SystemMessage systemMessage = new SystemMessage(sessionId, groupName, groupAvatar, 5, "",
                groupOpMemberId(memberId), "", 2, 1, System.currentTimeMillis());
        return systemMessage;
    }

    private static String groupOpMemberId(long memberId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", memberId);
        return jsonObject.toString();
    }

    /**
     * Type 8. The unique id joins the group and administrator ids, so "g7" and 9 give "g7_9", and
     * the body stores changeType under "type".
     */
    public static SystemMessage groupManagerChange(int changeType, String sessionId, String groupName, String groupAvatar, long remoteId, String remoteName) {
        SystemMessage systemMessage = new SystemMessage(sessionId, groupName, groupAvatar, 8,
                "", groupManagerChangeSysBody(changeType, remoteId, remoteName), sessionId + "_" + remoteId, 2, 1, System.currentTimeMillis());
        return systemMessage;
    }

    private static String groupManagerChangeSysBody(int changeType, long remoteId, String remoteName) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", changeType);
        jsonObject.addProperty("administratorId", remoteId);
        jsonObject.addProperty("administratorName", remoteName);
        return jsonObject.toString();
    }

    public static long getAdministratorId(JsonObject sysBody) {
        try {
            return sysBody.get("administratorId").getAsLong();
        } catch (Exception e) {
        }
        return -1;
    }

    public static String getAdministratorName(JsonObject sysBody) {
        try {
            return sysBody.get("administratorName").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Type 7. The unique id is the group id itself, and the body keeps the old and new master ids
     * plus the new master's name.
     */
    public static SystemMessage groupMasterChange(String sessionId, String groupName, String groupAvatar, long oldUserId, long newUserId, String newUserName) {
        SystemMessage systemMessage = new SystemMessage(sessionId, groupName, groupAvatar, 7, "",
                groupMasterChangeSysBody(oldUserId, newUserId, newUserName), sessionId, 2, 1, System.currentTimeMillis());
        return systemMessage;
    }

    private static String groupMasterChangeSysBody(long oldUserId, long newUserId, String newUserName) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("oldMasterId", oldUserId);
        jsonObject.addProperty("newMasterId", newUserId);
        jsonObject.addProperty("newMasterName", newUserName);
        return jsonObject.toString();
    }

    public static long getNewMasterId(JsonObject sysBody) {
        try {
            return sysBody.get("newMasterId").getAsLong();
        } catch (Exception e) {
        }
        return -1;
    }

    public static String getNewMasterName(JsonObject sysBody) {
        try {
            return sysBody.get("newMasterName").getAsString();
        } catch (Exception e) {
        }
        return "";
    }

    public static long getOldMasterId(JsonObject sysBody) {
        try {
            return sysBody.get("oldMasterId").getAsLong();
        } catch (Exception e) {
        }
        return -1;
    }


    /**
     * Type 9, with an empty avatar and the group id as the unique id.
     */
    public static SystemMessage groupDissolve(String sessionId, String groupName, long remoteId) {
        SystemMessage systemMessage = new SystemMessage(sessionId, groupName, "", 9, "",
                groupDissolveSysBody(remoteId), sessionId, 2, 1, System.currentTimeMillis());
        return systemMessage;
    }

    /**
     * remoteId is stored under applyUserId, so getApplyId reads it back.
     */
    private static String groupDissolveSysBody(long remoteId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("applyUserId", remoteId);
        return jsonObject.toString();
    }
}
