/*
 * Resolves display names and avatar URLs for a chat partner or a group. Conversation type 1 means
 * a private chat, and any other value is treated as a group. Some methods read the local user
 * store through UserHelper and the group table through DbManager, while the FromCache variants
 * read ChatTargetCache instead. The KMessage-based methods fall back to names or avatars carried
 * in the message attributes when the lookup gives nothing and the direction is 2. Each method
 * catches every exception and returns a string instead of throwing.
 */
package com.ixvivex.kimui.util;

import android.text.TextUtils;

import com.ixvivex.kuliaobase.base.Account;

import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.chatcache.ChatTarget;
import ixvivex.com.kimsdk.external.chatcache.ChatTargetCache;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.personnel.ChatGroup;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.storage.DbManager;

public class ContactUtils {

    // conversation type: 1 = private chat, 2 = group chat
    public static String displayName(String id, int conversationType) {
        // Any exception lands in the catch and gives an empty string, such as
        // NumberFormatException from a non-numeric id.
        try {
            if (conversationType == 1) {
                long actId = Long.parseLong(id);
                // The signed-in account is answered from the account proxy, not the user store, so
                // one's own id shows one's own nickname.
                if (actId == Account.getAccountProxy().getActId()) {
                    return Account.getAccountProxy().getNickName();
                }
                User user = UserHelper.getUserLocal(actId);
                // A non-empty getMarkName value wins over the nickname. For example, mark name ""
                // and nickname "Ann" gives "Ann".
                return TextUtils.isEmpty(user.getMarkName()) ? user.getNickname() : user.getMarkName();
            } else {
                // Here id is used as the group id for the table lookup.
                ChatGroup chatGroup = DbManager.getInstance().getChatGroupTbManager().searchChatGroup(id);
                return chatGroup.getGroupName();
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String displayNameFromCache(String id, int type){
        try {
            // type goes straight to the cache. A missing entry or an exception gives "".
            ChatTarget chatTarget = ChatTargetCache.getInstance().get(id, type);
            return chatTarget!=null?chatTarget.getName():"";
        }catch (Exception e){
            return "";
        }
    }

    public static String displayName(KMessage message) {
        // name starts empty, so the catch returns "" if the lookup fails, or the looked-up name if
        // a later step throws.
        String name = "";
        try {
            if (message.conversationType() == 1) {
                // In a private chat the partner is taken from the receiver id.
                User user = UserHelper.getUserLocal(Long.parseLong(message.getReceiverId()));
                name = TextUtils.isEmpty(user.getMarkName()) ? user.getNickname() : user.getMarkName();
            } else {
                ChatGroup chatGroup = DbManager.getInstance().getChatGroupTbManager().searchChatGroup(message.getGroupId());
                name = chatGroup.getGroupName();
            }

            // Worked case: a group message whose stored group name is empty returns the
            // attr_group_name attribute (default "") when direction is 2. With any other direction
            // it returns "".
            if (!TextUtils.isEmpty(name))
                return name;
            // fall back to the name carried in the message attributes (direction 2 only)
            if (message.direction() != 2)
                return "";
            if (message.conversationType() == 1) {
                return message.getAttr("attr_sender_name", "").toString();
            }else{
                return  message.getAttr("attr_group_name", "").toString();
            }
        } catch (Exception e) {
            return name;
        }
    }

    public static String avatarByUserID(String id) {
        try {
            User user = UserHelper.getUserLocal(Long.parseLong(id));
            // Unlike the name lookups, a null user or null URL is checked here rather than left to
            // the catch.
            return user != null && user.getAvatarUrl() != null ? user.getAvatarUrl() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String avatarByUserIDFromCache(String id) {
        try {
            // Type 1 is fixed here for private-chat entries; avatarByGroupIDFromCache uses 2.
            ChatTarget chatTarget = ChatTargetCache.getInstance().get(id, 1);
            return chatTarget!=null&&chatTarget.getAvatar()!=null ? chatTarget.getAvatar() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String avatarByGroupID(String id) {
        try {
            ChatGroup chatGroup = DbManager.getInstance().getChatGroupTbManager().searchChatGroup(id);
            return chatGroup != null && chatGroup.getGroupAvatarUrl() != null ? chatGroup.getGroupAvatarUrl() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String avatarByGroupIDFromCache(String id) {
        try {
            ChatTarget chatTarget = ChatTargetCache.getInstance().get(id, 2);
            return chatTarget!=null&&chatTarget.getAvatar()!=null ? chatTarget.getAvatar() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String avatar(KMessage message) {
        // avatar has no initial value. Each path either assigns it or throws into the catch, which
        // returns "" rather than a partial result.
        String avatar;
        try {
            if (message.conversationType() == 1) {
                User user = UserHelper.getUserLocal(Long.parseLong(message.getReceiverId()));
                avatar = user.getAvatarUrl();
            } else {
                ChatGroup chatGroup = DbManager.getInstance().getChatGroupTbManager().searchChatGroup(message.getGroupId());
                avatar = chatGroup.getGroupAvatarUrl();
            }

            if (!TextUtils.isEmpty(avatar))
                return avatar;
            // fall back to the avatar carried in the message attributes (direction 2 only)
            if (message.direction() != 2)
                return "";

            if (message.conversationType() == 1) {
                return message.getAttr("attr_sender_avatar", "").toString();
            }else{
                return message.getAttr("attr_group_avatar", "").toString();
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String collectUserName(KMessage message) {
        try {
            // Looks up the sender, not the receiver, and applies the same rule of preferring the
            // mark name.
            User send = UserHelper.getUserLocal(message.senderId());
            return TextUtils.isEmpty(send.getMarkName()) ? send.getNickname() : send.getMarkName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String collectAvatar(KMessage message) {
        try {
            User send = UserHelper.getUserLocal(message.senderId());
            // The URL of a found user is returned as is, without the null check used in
            // avatarByUserID.
            return send.getAvatarUrl();
        } catch (Exception e) {
            return "";
        }
    }


}
