package com.ixvivex.kl.personalhomepage.model;

import java.io.Serializable;

/**
 * 登录用户或他人的个人资料（本地保存的 JSON、im-act/queryPerson 等的返回）
 */
public class UserInfo implements Serializable {
    private long actId;
    private String actNo;
    private String nickName;
    private String avatarUrl;
    private String digest;
    private String signature;
    private String token;
    private String sex;
    private String birthdate;
    private String occupation;
    private String residentCity;
    private String markName;
    private String mobileNo = "";
    private String friendVerifyMode;

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public String getActNo() {
        return actNo;
    }

    public void setActNo(String actNo) {
        this.actNo = actNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getResidentCity() {
        return residentCity;
    }

    public void setResidentCity(String residentCity) {
        this.residentCity = residentCity;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getFriendVerifyMode() {
        return friendVerifyMode;
    }

    public void setFriendVerifyMode(String friendVerifyMode) {
        this.friendVerifyMode = friendVerifyMode;
    }
}
