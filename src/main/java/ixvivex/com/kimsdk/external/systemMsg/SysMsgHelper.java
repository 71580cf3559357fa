/*
 * Turns a received command message into a SystemMessage by dispatching on its command type to the
 * friend and group builders. It also queries the system-message table by fixed groups of type
 * numbers. The command body is parsed once, and every field is read through CmdBodyHelper before
 * the builder call. Friend messages use types 10 and 11, and all other system messages use types
 * 1, 2, 3, 4, 5, 7, 8 and 9, matching the numbers FriendInviteHelper and GroupSystemMessageHelper
 * pass.
 */
package ixvivex.com.kimsdk.external.systemMsg;

import com.google.gson.JsonObject;

import java.util.List;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class SysMsgHelper {

    /**
     * Returns null for non-command messages, for command types that produce no system message, for
     * unlisted command types, and for join replies about other users, so callers must handle null.
     */
    public static SystemMessage createrSysMsgByRecCmdmsg(KMessage kMessage) {
        // only command messages produce system messages
        if (kMessage.msgType() != 7) {
            return null;
        }
        // The cast depends on the type check above, since only type 7 messages reach it.
        KCmdMsgBody kCmdMsgBody = (KCmdMsgBody) kMessage.msgBody();
        JsonObject sysBodyJsonObj = JsonUtil.toJsonObject(kCmdMsgBody.cmdBody());
        switch (kCmdMsgBody.cmdType()) {
            // friend request without verification
            case 12:
                // The verify type comes from the command number, not from the body. Case 12 passes
                // VERIFY_NOT, so recAddFriendApply sets direction 1, and case 13 passes
                // VERIFY_NEED, giving direction 2. The apply unique id is passed as sessionId, and
                // the message's own timestamp is kept.
                return FriendInviteHelper.recAddFriendApply(CmdBodyHelper.getApplyUniqueId(sysBodyJsonObj), VerifyType.VERIFY_NOT, CmdBodyHelper.getApplyVerifyInfo(sysBodyJsonObj), kMessage.timeStamp(), CmdBodyHelper.getRemoteIdByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteNoByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteNameByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteAvatarByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteSignatureByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteMd5ByApply(sysBodyJsonObj));
            // friend request with verification
            case 13:
                return FriendInviteHelper.recAddFriendApply(CmdBodyHelper.getApplyUniqueId(sysBodyJsonObj), VerifyType.VERIFY_NEED, CmdBodyHelper.getApplyVerifyInfo(sysBodyJsonObj), kMessage.timeStamp(), CmdBodyHelper.getRemoteIdByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteNoByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteNameByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteAvatarByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteSignatureByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteMd5ByApply(sysBodyJsonObj));
            // reply to a friend request
            case 14:
                // The reply's option fills the direction position, and the remote user fields come
                // from the response getters rather than the apply ones.
                return FriendInviteHelper.recAddFriendReply(CmdBodyHelper.getApplyUniqueId(sysBodyJsonObj), CmdBodyHelper.getOption(sysBodyJsonObj), CmdBodyHelper.getRemoteIdByResponse(sysBodyJsonObj), CmdBodyHelper.getRemoteNoByResponse(sysBodyJsonObj), CmdBodyHelper.getRemoteNameByResponse(sysBodyJsonObj), CmdBodyHelper.getRemoteAvatarByResponse(sysBodyJsonObj), CmdBodyHelper.getRemoteSignatureByResponse(sysBodyJsonObj), CmdBodyHelper.getRemoteMd5ByResponse(sysBodyJsonObj));

            // reply to a join-group request, only kept for the current user
            case 18:
                if (CmdBodyHelper.getApplyUserId(sysBodyJsonObj) != ImStoreParamUtils.getPersistentUserId()) {
                    return null;
                }
                // The option from the body becomes the status argument and the applicant id
                // becomes the remote user id; applyTime and handler also come from the body.
                return GroupSystemMessageHelper.recJoinGroupReply(CmdBodyHelper.getGroupId(sysBodyJsonObj), CmdBodyHelper.getGroupName(sysBodyJsonObj), CmdBodyHelper.getGroupAvatar(sysBodyJsonObj), CmdBodyHelper.getApplyUniqueId(sysBodyJsonObj), CmdBodyHelper.getApplyUserId(sysBodyJsonObj), CmdBodyHelper.getApplyTime(sysBodyJsonObj), CmdBodyHelper.getHandler(sysBodyJsonObj), CmdBodyHelper.getOption(sysBodyJsonObj));
            // join-group request
            case 19:
                // Always passes VERIFY_NEED, so the message gets direction 2 whatever the body
                // says; the new member's fields become the applicant details.
                return GroupSystemMessageHelper.recJoinGroupApply(CmdBodyHelper.getGroupId(sysBodyJsonObj), CmdBodyHelper.getGroupName(sysBodyJsonObj), CmdBodyHelper.getGroupAvatar(sysBodyJsonObj), CmdBodyHelper.getApplyUniqueId(sysBodyJsonObj), VerifyType.VERIFY_NEED, CmdBodyHelper.getApplyVerifyInfo(sysBodyJsonObj), CmdBodyHelper.getInviter(sysBodyJsonObj), CmdBodyHelper.getNewMemberId(sysBodyJsonObj), CmdBodyHelper.getNewMemberNo(sysBodyJsonObj), CmdBodyHelper.getNewMemberName(sysBodyJsonObj), CmdBodyHelper.getNewMemberAvatar(sysBodyJsonObj), CmdBodyHelper.getNewMemberMd5(sysBodyJsonObj), CmdBodyHelper.getApplyTime(sysBodyJsonObj));
            // group master changed
            case 23:
                return GroupSystemMessageHelper.groupMasterChange(CmdBodyHelper.getGroupId(sysBodyJsonObj), CmdBodyHelper.getGroupName(sysBodyJsonObj), CmdBodyHelper.getGroupAvatar(sysBodyJsonObj), CmdBodyHelper.getOldMasterId(sysBodyJsonObj), CmdBodyHelper.getNewMasterId(sysBodyJsonObj), CmdBodyHelper.getNewMasterName(sysBodyJsonObj));
            // group manager changed
            case 22:
                return GroupSystemMessageHelper.groupManagerChange(CmdBodyHelper.getChangeType(sysBodyJsonObj), CmdBodyHelper.getGroupId(sysBodyJsonObj), CmdBodyHelper.getGroupName(sysBodyJsonObj), CmdBodyHelper.getGroupAvatar(sysBodyJsonObj), CmdBodyHelper.getAdministratorId(sysBodyJsonObj), CmdBodyHelper.getAdministratorName(sysBodyJsonObj));
            // group invitation
            case 17:
                // The inviter's id, number, name and avatar fill the remote user fields of the
                // invite.
                return GroupSystemMessageHelper.recGroupInvite(CmdBodyHelper.getGroupId(sysBodyJsonObj), CmdBodyHelper.getGroupName(sysBodyJsonObj), CmdBodyHelper.getGroupAvatar(sysBodyJsonObj), CmdBodyHelper.getMasterAndManager(sysBodyJsonObj), CmdBodyHelper.getInviteUniqueId(sysBodyJsonObj), CmdBodyHelper.getVerifyType(sysBodyJsonObj), CmdBodyHelper.getInviterRole(sysBodyJsonObj), CmdBodyHelper.getInviteTime(sysBodyJsonObj), CmdBodyHelper.getInviterId(sysBodyJsonObj), CmdBodyHelper.getInviterNo(sysBodyJsonObj), CmdBodyHelper.getInviterName(sysBodyJsonObj), CmdBodyHelper.getInviterAvatar(sysBodyJsonObj), CmdBodyHelper.getInviteCode(sysBodyJsonObj));
            // These command types are recognised but create no system message.
            case 15:
            case 16:
            case 20:
            case 21:
            case 24:
            case 25:
            case 26:
            case 30:
                return null;
            // reply to a group invitation
            case 32:
                // The remote user fields come from the apply getters, the same ones the friend
                // apply cases use.
                return GroupSystemMessageHelper.recGroupInviteReply(CmdBodyHelper.getGroupId(sysBodyJsonObj), CmdBodyHelper.getGroupName(sysBodyJsonObj), CmdBodyHelper.getGroupAvatar(sysBodyJsonObj), CmdBodyHelper.getInviteUniqueId(sysBodyJsonObj), CmdBodyHelper.getVerifyType(sysBodyJsonObj), CmdBodyHelper.getInviterRole(sysBodyJsonObj), CmdBodyHelper.getInviteTime(sysBodyJsonObj), CmdBodyHelper.getOption(sysBodyJsonObj), CmdBodyHelper.getRemoteIdByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteNoByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteNameByApply(sysBodyJsonObj), CmdBodyHelper.getRemoteAvatarByApply(sysBodyJsonObj));
            // group dissolved
            case 31:
                // The body's applicant id is passed as remoteId and stored under applyUserId in
                // the dissolve body.
                return GroupSystemMessageHelper.groupDissolve(CmdBodyHelper.getGroupId(sysBodyJsonObj), CmdBodyHelper.getGroupName(sysBodyJsonObj), CmdBodyHelper.getApplyUserId(sysBodyJsonObj));
        }
        // Any command type not listed above also yields null.
        return null;
    }


    /**
     * Types 10 and 11 are exactly the ones FriendInviteHelper assigns, and the three friend
     * methods must use the same array.
     */
    public static List<SystemMessage> searchAllNewFriendMsg() {
        return DbManager.getInstance().getSystemMsgTbManager().searchSystemMsgByType(new int[]{10, 11});
    }

    public static long searchAllNewFriendMsgNum() {
        return DbManager.getInstance().getSystemMsgTbManager().searchUnreadSysMsgNumByType(new int[]{10, 11});
    }

    public static boolean setAllNewFriendMsgRead() {
        return DbManager.getInstance().getSystemMsgTbManager().setSysMsgAllReadByType(new int[]{10, 11});
    }

    /**
     * These are types 1 to 9 without 6, matching the type numbers GroupSystemMessageHelper
     * assigns; keep this array in sync across the three methods below.
     */
    public static List<SystemMessage> searchAllSysMsgButFriend() {
        return DbManager.getInstance().getSystemMsgTbManager().searchSystemMsgByType(new int[]{1, 2, 3, 4, 5, 7, 8, 9});
    }

    public static long searchAllSysMsgButFriendUnreadNum() {
        return DbManager.getInstance().getSystemMsgTbManager().searchUnreadSysMsgNumByType(new int[]{1, 2, 3, 4, 5, 7, 8, 9});
    }

    public static boolean setAllSysMsgButFriendRead() {
        return DbManager.getInstance().getSystemMsgTbManager().setSysMsgAllReadByType(new int[]{1, 2, 3, 4, 5, 7, 8, 9});
    }
}
