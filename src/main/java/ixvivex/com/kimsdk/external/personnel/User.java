/*
 * Describes one contact's profile plus per-contact settings: friend group, blacklist and
 * dontSeeHim flags, receive mode and a bg string. Eight constructors exist. The shorter ones chain
 * into either the seven-parameter one that takes receiveMode and bg or the twelve-parameter one
 * that takes every field, filling gaps with "", 0, false and receive mode 1. The no-argument
 * constructor relies only on the field initializers. Getters and setters read and replace single
 * fields with no checks.
 */
package ixvivex.com.kimsdk.external.personnel;

import java.io.Serializable;

/**
 * @File: User
 * @Describe: 所有的联系人，这里的信息是简单的用户信息的描述
 */
public class User implements Serializable {

    private long imUserId;//好友的im的用户ID
    private String imUserNo;//好友的imuserNo
    private String nickname;//昵称
    private String avatarUrl;//头像地址
    /**
     * This class only stores it; per the field note, a differing value signals changed basic info,
     * which lets callers detect a change without comparing field by field.
     */
    private String md5Info;//用户基本信息的md5，用于确认用户的信息有没有变化
    private String signature;//签名
    private String markName;//备注名字

    private long friendGroupNo;// 联系人分组ID
    /**
     * Field initializers run before every constructor body, so User() keeps blacklist and
     * dontSeeHim false and receiveMode 1, while the twelve-parameter constructor overwrites all
     * three with its arguments.
     */
    private boolean blacklist = false;//=true,表示将该好友拉黑,用户不能给别人发消息，别人也不能给该用户发消息
    private boolean dontSeeHim = false;//=true,表示不能看到该人的朋友圈
    private int receiveMode = 1;//用户接收消息的方式(=1表示接收用户的消息，=2表示不接收)，发消息的模式

    private String bg;

    public User() {
    }

    /**
     * Leaves signature and markName null and friendGroupNo 0, unlike the chains through the
     * eleven-parameter constructor, which store "" for both strings.
     */
    public User(long imUserId, String imUserNo, String nickname, String avatarUrl, String md5Info, int receiveMode, String bg) {
        this.imUserId = imUserId;
        this.imUserNo = imUserNo;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.md5Info = md5Info;
        this.receiveMode = receiveMode;
        this.bg = bg;
    }

    public User(long imUserId, String imUserNo, String nickname, String avatarUrl, String md5Info, String signature, String markName, long friendGroupNo, boolean blacklist, boolean dontSeeHim,
                int receiveMode, String bg) {
        this.imUserId = imUserId;
        this.imUserNo = imUserNo;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.md5Info = md5Info;
        this.signature = signature;
        this.markName = markName;
        this.friendGroupNo = friendGroupNo;
        this.blacklist = blacklist;
        this.dontSeeHim = dontSeeHim;
        this.receiveMode = receiveMode;
        this.bg = bg;
    }

    /**
     * Example: new User(7, "u7", "Ann", url, md5) stores receiveMode 1 and bg "" but leaves
     * signature and markName null.
     */
    public User(long imUserId, String imUserNo, String nickname, String avatarUrl, String md5Info) {
        this(imUserId, imUserNo, nickname, avatarUrl, md5Info, 1, "");
    }

    public User(long imUserId, String imUserNo, String nickname, String avatarUrl, String md5Info, long friendGroupNo) {
        this(imUserId, imUserNo, nickname, avatarUrl, md5Info, "", "", friendGroupNo, false, false, 1);
    }

    /**
     * Three constructors take seven arguments and Java picks among them by the last two types: (…,
     * "sig", 5) widens the int 5 to long and lands here, (…, "sig", "x") goes to the
     * signature-and-bg one, and (…, 2, "x") goes to the receiveMode-and-bg one.
     */
    public User(long imUserId, String imUserNo, String nickname, String avatarUrl, String md5Info, String signature, long friendGroupNo) {
        this(imUserId, imUserNo, nickname, avatarUrl, md5Info, signature, "", friendGroupNo, false, false, 1);
    }

    /**
     * Sets friendGroupNo to 0 and markName to "", and is the only delegating constructor that
     * passes the caller's bg through instead of "".
     */
    public User(long imUserId, String imUserNo, String nickname, String avatarUrl, String md5Info, String signature, String bg) {
        this(imUserId, imUserNo, nickname, avatarUrl, md5Info, signature, "", 0, false, false, 1, bg);
    }

    /**
     * Fills bg with "", so every User built through this path, including the friendGroupNo
     * constructors with six and seven parameters, returns "" from getBg() rather than null.
     */
    public User(long imUserId, String imUserNo, String nickname, String avatarUrl, String md5Info, String signature, String markName, long friendGroupNo, boolean blacklist, boolean dontSeeHim, int receiveMode) {
        this(imUserId, imUserNo, nickname, avatarUrl, md5Info, signature, markName, friendGroupNo, blacklist, dontSeeHim, receiveMode, "");
    }

    public long getImUserId() {
        return imUserId;
    }

    public void setImUserId(long imUserId) {
        this.imUserId = imUserId;
    }

    public String getImUserNo() {
        return imUserNo;
    }

    public void setImUserNo(String imUserNo) {
        this.imUserNo = imUserNo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMd5Info() {
        return md5Info;
    }

    public void setMd5Info(String md5Info) {
        this.md5Info = md5Info;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public long getFriendGroupNo() {
        return friendGroupNo;
    }

    public void setFriendGroupNo(long friendGroupNo) {
        this.friendGroupNo = friendGroupNo;
    }

    public boolean isBlacklist() {
        return blacklist;
    }

    public void setBlacklist(boolean blacklist) {
        this.blacklist = blacklist;
    }

    public boolean isDontSeeHim() {
        return dontSeeHim;
    }

    public void setDontSeeHim(boolean dontSeeHim) {
        this.dontSeeHim = dontSeeHim;
    }

    public int getReceiveMode() {
        return receiveMode;
    }

    public void setReceiveMode(int receiveMode) {
        this.receiveMode = receiveMode;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    @Override
    public String toString() {
        return "User{" +
                "imUserId=" + imUserId +
                ", imUserNo='" + imUserNo + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", md5Info='" + md5Info + '\'' +
                ", signature='" + signature + '\'' +
                ", markName='" + markName + '\'' +
                ", friendGroupNo=" + friendGroupNo +
                ", blacklist=" + blacklist +
                ", dontSeeHim=" + dontSeeHim +
                ", receiveMode=" + receiveMode +
                ", bg='" + bg + '\'' +
                '}';
    }
}
