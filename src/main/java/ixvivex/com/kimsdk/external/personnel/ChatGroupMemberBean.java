/*
 * Merges a member's per-group data (group id, member id, group nickname, role, join time) with
 * that user's own profile (user number, nickname, avatar, mark name) into one Serializable bean.
 * The nine-argument constructor fills both halves at once, while the no-argument one leaves every
 * field at its Java default so a caller can fill it through setters. The pinyin and fpinyin fields
 * are never set by a constructor; they start null and change only through their setters.
 */
package ixvivex.com.kimsdk.external.personnel;

import java.io.Serializable;

/**
 * @File: ChatGroupMemberBean
 * @Describe: 群聊成员
 */
public class ChatGroupMemberBean implements Serializable{
    private String groupId;//群的标识
    private long memberImId;//群成员的im用户ID
    /**
     * Distinct from markName below: per the field notes, this is the name used inside the group,
     * while markName belongs with the profile half.
     */
    private String groupRemarkName;//成员群昵称
    private String role;//成员的群角色`ADMIN`管理员群主，`MEMBER`群成员
    /**
     * Written only by the nine-argument constructor; the class has no getter or setter for it.
     */
    private long joinTime;//加入群的时间

    private String imUserNo;//群成员的唯一标识
    private String nickname;//群成员的昵称
    private String avatarUrl;//群成员的头像
    private String markName;//群成员的备注名

    private String pinyin;
    private String fpinyin;

    /**
     * Leaves memberImId and joinTime at 0 and every String field at null until setters run.
     */
    public ChatGroupMemberBean() {
    }

    public ChatGroupMemberBean(String groupId, long memberImId, String groupRemarkName, String role, long joinTime, String imUserNo, String nickname, String avatarUrl, String markName) {
        this.groupId = groupId;
        this.memberImId = memberImId;
        this.groupRemarkName = groupRemarkName;
        this.role = role;
        this.joinTime = joinTime;
        this.imUserNo = imUserNo;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.markName = markName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getMemberImId() {
        return memberImId;
    }

    public void setMemberImId(long memberImId) {
        this.memberImId = memberImId;
    }

    public String getGroupRemarkName() {
        return groupRemarkName;
    }

    public void setGroupRemarkName(String groupRemarkName) {
        this.groupRemarkName = groupRemarkName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFpinyin() {
        return fpinyin;
    }

    public void setFpinyin(String fpinyin) {
        this.fpinyin = fpinyin;
    }

    @Override
    public String toString() {
        // Prints eight fields; joinTime, pinyin and fpinyin are not printed, so two beans that
        // differ only in those three produce the same text.
        return "ChatGroupMemberBean{" +
                "groupId='" + groupId + '\'' +
                ", memberImId=" + memberImId +
                ", groupRemarkName='" + groupRemarkName + '\'' +
                ", role='" + role + '\'' +
                ", imUserNo='" + imUserNo + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", markName='" + markName + '\'' +
                '}';
    }
}
