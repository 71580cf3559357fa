package com.ixvivex.kl.contactlist.model.contact;

/**
 * An account matched from the phone's address book (im-cnts/match, im-cnts/query).
 */
public class MatchAccountModel {
    private String actNo;
    private String nickName;
    private String avatarUrl;
    private String signature;

    public String getActNo() {
        return actNo;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getSignature() {
        return signature;
    }
}
