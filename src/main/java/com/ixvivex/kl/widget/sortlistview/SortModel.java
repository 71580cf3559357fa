/*
 * Mutable row model for one group member: IM user id and number, avatar, display name, nickname,
 * sort letter and identity. The sort letter and identity drive PinyinComparator's ordering and
 * SortAdapter's headers, badges and selectable rows. The member's ChatGroupMemberBean can be
 * carried along with it.
 */
package com.ixvivex.kl.widget.sortlistview;

import ixvivex.com.kimsdk.external.personnel.ChatGroupMemberBean;

public class SortModel
{
    private long imUserId;
    private String imUserNo;
    private String avatar;
    private String name;
    private String nickName;
    /**
     * Must be non-null and non-empty before sorting or display, since compare and getView call
     * equals and charAt on it; "@" and "#" mark the first and last groups.
     */
    private String sortLetters;  //显示数据拼音的首字母
    /**
     * Identity 1 and 2 get badges in SortAdapter; selection rules depend on whether the value is 1
     * or 3.
     */
    private int identity;//群成员身份，1：群主，2：管理员，3：普通群成员

    private ChatGroupMemberBean chatGroupMemberBean;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public String getSortLetters()
    {
        return sortLetters;
    }

    public long getImUserId()
    {
        return imUserId;
    }

    public void setImUserId(long imUserId)
    {
        this.imUserId = imUserId;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public void setSortLetters(String sortLetters)
    {
        this.sortLetters = sortLetters;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getImUserNo() {
        return imUserNo;
    }

    public void setImUserNo(String imUserNo) {
        this.imUserNo = imUserNo;
    }

    public ChatGroupMemberBean getChatGroupMemberBean() {
        return chatGroupMemberBean;
    }

    public void setChatGroupMemberBean(ChatGroupMemberBean chatGroupMemberBean) {
        this.chatGroupMemberBean = chatGroupMemberBean;
    }

    /**
     * Leaves out nickName and chatGroupMemberBean, and prints imUserId inside quotes like the
     * string fields.
     */
    @Override
    public String toString() {
        return "SortModel{" +
                "imUserId='" + imUserId + '\'' +
                ", imUserNo='" + imUserNo + '\'' +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", identity=" + identity +
                '}';
    }
}
