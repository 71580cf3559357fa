/*
 * Picks the name to show for a user or group member by a fixed priority, and copies SDK User
 * fields into the app's UserInfo model.
 */
package com.ixvivex.kl.utils;

import android.text.TextUtils;

import com.ixvivex.kl.personalhomepage.model.UserInfo;

import ixvivex.com.kimsdk.external.personnel.User;

public class UserUtils {

    public static String getDisplayName(String nickName, String markName) {
        // A non-empty remark name wins; otherwise the nickname is returned even when empty, and
        // only a null nickname gives "".
        if (!TextUtils.isEmpty(markName))
            return markName;
        if (nickName != null)
            return nickName;
        return "";
    }

    /** 获取群成员显示名称(优先群昵称，其次备注) */
    public static String getGroupDisplayName(String nickName, String markName,String groupNickName){
        // Group nickname, then remark, then nickname; empty strings are skipped only for the first
        // two.
        if (!TextUtils.isEmpty(groupNickName))
            return groupNickName;

        if (!TextUtils.isEmpty(markName))
            return markName;
        if (nickName != null)
            return nickName;
        return "";
    }

    /** 获取对方用户名(优先显示备注) */
    public static String getDisplayName(User user) {
        if (user == null)
            return "";
        return getDisplayName(user.getNickname(), user.getMarkName());
    }

    public static UserInfo user2UserInfo(User user){
        // A null user maps to null rather than an empty UserInfo, so callers must check.
        if (user == null)
            return null;

        UserInfo userInfo = new UserInfo();
        // Fields pair up the same way as in sysMsg2Stranger, e.g. md5Info goes to digest and
        // imUserId to actId.
        userInfo.setActId(user.getImUserId());
        userInfo.setActNo(user.getImUserNo());
        userInfo.setNickName(user.getNickname());
        userInfo.setAvatarUrl(user.getAvatarUrl());
        userInfo.setDigest(user.getMd5Info());
        userInfo.setSignature(user.getSignature());

        return userInfo;
    }
}
