/*
 * Turns a system message into the title and body text shown for it, choosing the wording by
 * message type and, for some types, by status and by fields parsed from the message's JSON data.
 * getDisplayTitle needs the caller to pass the type, parsed data and object name separately, while
 * getDisplayBody reads them from the SystemMessage itself. Several body branches compare ids in
 * the data with the signed-in account id from UserDataManager so that the current user is named
 * with the localized "you" text. A type matched by no case yields an empty string.
 */
package com.ixvivex.kl.utils;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.ixvivex.R;

import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.systemMsg.GroupSystemMessageHelper;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class SysMsgUiUtil {

    /**
     * Types 1, 5 and 9 share the system_messages title, types 2 and 4 take a person's name from
     * the data JSON, and 3, 7 and 8 reuse the object name; any other type, 6 included, keeps the
     * empty default.
     */
    public static String getDisplayTitle(Context context, int type, JsonObject tmp, String objectName) {
        String title = "";
        switch (type) {
            case 1:
            case 5:
            case 9:
                title = context.getResources().getString(R.string.system_messages);
                break;
            case 2:
                title = GroupSystemMessageHelper.getRemoteUserName(tmp);
                break;
            case 3:
            case 7:
            case 8:
                title = objectName;
                break;
            case 4:
                title = GroupSystemMessageHelper.getApplyName(tmp);
                break;
        }
        return title;
    }

    public static String getDisplayBody(Context context, SystemMessage msg) {
        String body = "";
        String objectName = msg.getObjectName();
        // The data string is parsed once here and then shared by every branch that reads helper
        // fields.
        JsonObject tmp = JsonUtil.toJsonObject(msg.getData());
        switch (msg.getType()) {
            case 1:
                // Status 2 picks the invite_other_join_group text and status 1 the agree text;
                // every other status value falls through to the refuse text.
                int status = msg.getStatus();
                if (status == 2) {
                    body = context.getResources().getString(R.string.invite_other_join_group,
                            GroupSystemMessageHelper.getRemoteUserName(tmp), objectName);
                } else if (status == 1) {
                    body = context.getString(R.string.agree_group_invite, GroupSystemMessageHelper.getRemoteUserName(tmp));
                } else {
                    body = context.getString(R.string.refuse_group_invite, GroupSystemMessageHelper.getRemoteUserName(tmp));
                }
                break;
            case 2:
                // 邀请加入群聊
                body = context.getResources().getString(R.string.invite_you_join_group, "", objectName);
                break;
            case 3:
                status = msg.getStatus();
                if (status == 2) {
                    body = context.getString(R.string.apply_to_group_init);
                } else if (status == 1) {
                    body = context.getString(R.string.agree_job_group_apply);
                } else {
                    body = context.getString(R.string.refuse_group_apply);
                }
                break;
            case 4:
                // 申请加入群聊
                body = context.getString(R.string.apply_join_group, "", objectName);
                break;
            case 5:
                // 被群聊移除
                body = context.getString(R.string.removed_group, objectName);
                break;
            case 7:
                long oldMasterId = GroupSystemMessageHelper.getOldMasterId(tmp);
                long newMasterId = GroupSystemMessageHelper.getNewMasterId(tmp);
                String newMasterName = GroupSystemMessageHelper.getNewMasterName(tmp);
                // The old owner's name comes from the locally stored user, not from the message
                // data; if there is no local user, UserUtils.getDisplayName returns an empty name.
                String oldMasterName = UserUtils.getDisplayName(UserHelper.getUserLocal(oldMasterId));
                // The signed-in account is tested as old owner first, so if it matched both ids
                // the old_group_owner text would win.
                if (oldMasterId == UserDataManager.getActId()){
                    // 自己是原群主
                    body = context.getString(R.string.old_group_owner, newMasterName);
                }else if (newMasterId == UserDataManager.getActId()){
                    // 自己是新群主
                    body = context.getString(R.string.new_group_owner,oldMasterName,context.getString(R.string.you));
                }else {
                    body = context.getString(R.string.new_group_owner,oldMasterName,newMasterName);
                }
                break;
            case 8:
                // 设为或取消管理员
                int type = GroupSystemMessageHelper.getType(tmp);
                long administratorId = GroupSystemMessageHelper.getAdministratorId(tmp);
                String administratorName = GroupSystemMessageHelper.getAdministratorName(tmp);

                // When the affected admin is the signed-in account, the name is replaced by the
                // localized "you" string before the template is filled.
                if (administratorId == UserDataManager.getActId()) {
                    administratorName = context.getResources().getText(R.string.you).toString();
                }
                // Only a data type of exactly 1 gives the be-admin text; any other value gives the
                // cancel text.
                if (type == 1) {
                    body = context.getString(R.string.group_others_be_admin, administratorName);
                }
                else {
                    body = context.getString(R.string.group_others_cancel_admin, administratorName);
                }
                break;
            case 9:
                // 解散群聊
                long applyId = GroupSystemMessageHelper.getApplyId(tmp);
                // The applicant id is compared with the signed-in account to choose between the
                // owner wording and the member wording.
                if (applyId == UserDataManager.getActId()){ // 如果是群主
                    body = context.getString(R.string.group_owner_dissolve, objectName);
                }else {
                    body = context.getString(R.string.group_dissolve, objectName);
                }

                break;
        }
        return body;
    }

}
