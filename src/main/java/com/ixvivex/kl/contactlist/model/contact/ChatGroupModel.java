/*
 * Holds one chat group entry, with private fields behind getters and setters. It is Serializable,
 * so it can be placed in a Bundle or an Intent extra. Its fields are the group number, name,
 * avatar, the message reminder flag and the member role, all kept as plain values.
 */
package com.ixvivex.kl.contactlist.model.contact;

import java.io.Serializable;

public class ChatGroupModel implements Serializable {

    /**
     * 群编号
     */
    private String chatGroupNo;

    /**
     * 群名字
     */
    private String chatGroupName;

    /**
     * 群头像
     */
    private String avatarUrl;

    /**
     *  群消息是否提醒
     */
    private boolean noticeFlag;

    /**
     * 群成员类型
     */
    private String role;

    /**
     * Leaves every string null and noticeFlag false until the setters fill them.
     */
    public ChatGroupModel() {
    }

    /**
     * Sets all five fields at once, in the same order as they are declared.
     */
    public ChatGroupModel(String chatGroupNo, String chatGroupName, String avatarUrl, boolean noticeFlag, String role) {
        this.chatGroupNo = chatGroupNo;
        this.chatGroupName = chatGroupName;
        this.avatarUrl = avatarUrl;
        this.noticeFlag = noticeFlag;
        this.role = role;
    }

    public String getChatGroupNo() {
        return chatGroupNo;
    }

    public void setChatGroupNo(String chatGroupNo) {
        this.chatGroupNo = chatGroupNo;
    }

    public String getChatGroupName() {
        return chatGroupName;
    }

    public void setChatGroupName(String chatGroupName) {
        this.chatGroupName = chatGroupName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isNoticeFlag() {
        return noticeFlag;
    }

    public void setNoticeFlag(boolean noticeFlag) {
        this.noticeFlag = noticeFlag;
    }

    /**
     * Prints all five fields, quoting the string ones; handy for logging an entry as a whole.
     */
    @Override
    public String toString() {
        return "ChatGroupModel{" +
                "chatGroupNo='" + chatGroupNo + '\'' +
                ", chatGroupName='" + chatGroupName + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", noticeFlag=" + noticeFlag +
                ", role='" + role + '\'' +
                '}';
    }
}
