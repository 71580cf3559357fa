package com.ixvivex.kl.personalhomepage.model;

/**
 * im-act/update 的返回：更新后的个人资料
 */
public class UserUpdateModel {
    public String actNo;
    public String nickName;
    public String avatarUrl;
    public String digest;
    public String signature;
    public String sex;
    public String birthdate;
    public String occupation;
    public String residentCity;

    public String getActNo() {
        return actNo;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDigest() {
        return digest;
    }

    public String getSignature() {
        return signature;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getResidentCity() {
        return residentCity;
    }
}
