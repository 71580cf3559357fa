/*
 * Builds friend-request SystemMessage objects from incoming command messages, converts such system
 * messages back into user models, and joins group member ids into comma-separated receiver
 * strings. The two creater methods accept only messages of type 7, read the command body as JSON
 * through CmdBodyHelper, and pass its fields plus the given UserInfo to
 * FriendInviteHelper.addFriendApply. The two converters read the same SystemMessage fields into
 * either the app's UserInfo or the SDK's User. The three receiver builders differ in element type
 * and in whether the signed-in account is left out.
 */
package com.ixvivex.kl.utils;

import com.google.gson.JsonObject;
import com.ixvivex.kl.contactlist.model.GroupAndMemberInfoModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.personalhomepage.model.UserInfo;

import java.util.List;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMember;
import ixvivex.com.kimsdk.external.personnel.ChatGroupMemberBean;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.external.systemMsg.FriendInviteHelper;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class SysMsgUtil {
    /**
     * 由加好友命令消息生成好友申请系统消息，非对应命令时返回null
     */
    public static SystemMessage createrAddFriendInformSysMsg(KMessage kmsg, UserInfo userInfo, String val,
                                                             long requestTime) {
        // Only messages of type 7 are handled; anything else returns null, so callers must check
        // for null.
        if (kmsg.msgType() != 7)
            return null;
        // The cast relies on every type-7 message carrying a KCmdMsgBody.
        KCmdMsgBody kCmdMsgBody = (KCmdMsgBody) kmsg.msgBody();
        JsonObject tmp = JsonUtil.toJsonObject(kCmdMsgBody.cmdBody());


        // Command type 12 is turned into a SystemMessage with 0 as the second argument; any other
        // command type returns null.
        if (kCmdMsgBody.cmdType() == 12){
            return  FriendInviteHelper.addFriendApply(CmdBodyHelper.getApplyUniqueId(tmp),
                0, CmdBodyHelper.getApplyVerifyInfo(tmp), val, requestTime,
                        userInfo.getActId(),userInfo.getActNo(),userInfo.getNickName(),
                        userInfo.getAvatarUrl(),userInfo.getSignature(), userInfo.getDigest()
                    );
        }else {
            return null;
        }
    }



    public static SystemMessage createrAddFriendApplySysMsg(KMessage kmsg, UserInfo userInfo, String text,
                                                            long now) {
        if (kmsg.msgType() != 7)
            return null;
        KCmdMsgBody kCmdMsgBody = (KCmdMsgBody) kmsg.msgBody();
        JsonObject tmp = JsonUtil.toJsonObject(kCmdMsgBody.cmdBody());


        // Same steps as createrAddFriendInformSysMsg, but command type 13 is required and 1 is
        // passed as the second argument.
        if (kCmdMsgBody.cmdType() == 13){
            return  FriendInviteHelper.addFriendApply(CmdBodyHelper.getApplyUniqueId(tmp), 1,
                    CmdBodyHelper.getApplyVerifyInfo(tmp), text, now, userInfo.getActId(),userInfo.getActNo(), userInfo.getNickName(),
                userInfo.getAvatarUrl(),userInfo.getSignature(), userInfo.getDigest());
        }else {
            return null;
        }
    }

    /** 系统消息转换为UserInfo */
    public static UserInfo sysMsg2UserInfo(SystemMessage sysMsg){
        UserInfo fu = new UserInfo();

        JsonObject tmp = JsonUtil.toJsonObject(sysMsg.getData());

        // parseLong throws NumberFormatException when the object id is null or not a decimal
        // number, so the message must carry a numeric id.
        fu.setActId(Long.parseLong(sysMsg.getObjectId()));
        // User number, digest and signature come only from the data JSON, while name and avatar
        // come from the message's own fields.
        fu.setActNo(FriendInviteHelper.getRemoteUserNo(tmp));
        fu.setNickName(sysMsg.getObjectName());
        fu.setAvatarUrl(sysMsg.getObjectAvatar());
        fu.setDigest(FriendInviteHelper.getRemoteUserMd5(tmp));
        fu.setSignature(FriendInviteHelper.getRemoteUserSignature(tmp));

        return fu;
    }

    /** 系统消息数据转成陌生人 */
    public static User sysMsg2Stranger(SystemMessage sysMsg){
        User user = new User();

        JsonObject tmp = JsonUtil.toJsonObject(sysMsg.getData());

        // Same field sources as sysMsg2UserInfo, written into the SDK User model instead; the
        // numeric-id rule applies here too.
        user.setImUserId(Long.parseLong(sysMsg.getObjectId()));
        user.setImUserNo(FriendInviteHelper.getRemoteUserNo(tmp));
        user.setNickname(sysMsg.getObjectName());
        user.setAvatarUrl(sysMsg.getObjectAvatar());
        user.setMd5Info(FriendInviteHelper.getRemoteUserMd5(tmp));
        user.setSignature(FriendInviteHelper.getRemoteUserSignature(tmp));

        return user;
    }

    /** 拼接群成员的id作为接收者列表 */
    public static String getReceiver(List<GroupAndMemberInfoModel.GroupMember> beans){
        StringBuilder stringBuilder = new StringBuilder();

        // Every id is followed by a comma and duplicates are kept, e.g. ids 5 and 9 build "5,9,"
        // before the trim below.
        for (GroupAndMemberInfoModel.GroupMember bean : beans) {
            stringBuilder.append(bean.actId);
            stringBuilder.append(',');
        }

        // The trim is skipped for an empty list, where lastIndexOf would return -1 and
        // deleteCharAt would throw; an empty list gives "".
        if (stringBuilder.length()>0){
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        }

        return stringBuilder.toString();
    }

    /** 拼接群成员的im id,不包括自己 */
    public static String getReceiver2(List<ChatGroupMemberBean> beans){
        StringBuilder stringBuilder = new StringBuilder();

        // The account id is read once before the loop; members whose IM id equals it are skipped,
        // so a list holding only the signed-in user gives "".
        long actId = UserDataManager.getActId();
        for (ChatGroupMemberBean bean : beans) {
            if (bean.getMemberImId() == actId){
                continue;
            }
            stringBuilder.append(bean.getMemberImId());
            stringBuilder.append(',');
        }

        if (stringBuilder.length()>0){
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        }

        return stringBuilder.toString();
    }

    /** 拼接群成员的im id,不包括自己 */
    public static String getReceiver3(List<ChatGroupMember> beans){
        StringBuilder stringBuilder = new StringBuilder();

        // Same as getReceiver2 but over ChatGroupMember; e.g. members 3, 7 and the signed-in user
        // give "3,7".
        long actId = UserDataManager.getActId();
        for (ChatGroupMember bean : beans) {
            if (bean.getMemberImId() == actId){
                continue;
            }
            stringBuilder.append(bean.getMemberImId());
            stringBuilder.append(',');
        }

        if (stringBuilder.length()>0){
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        }

        return stringBuilder.toString();
    }
}
