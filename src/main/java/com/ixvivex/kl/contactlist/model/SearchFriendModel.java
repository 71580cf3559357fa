package com.ixvivex.kl.contactlist.model;

/**
 * Result of im-act/search: the account found for a search code.
 */
public class SearchFriendModel {
    private String actNo;
    private String nickName;
    private String avatarUrl;

    public String getActNo() {
        return actNo;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
