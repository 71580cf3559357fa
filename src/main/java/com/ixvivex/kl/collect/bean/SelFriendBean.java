/*
 * A serializable row model for a selection list. It carries either a friend's contact fields or a
 * group's id, name and avatar, depending on which constructor filled it. It implements the adapter
 * library's MultiItemEntity, and getItemType reports TYPE_NoGROUP for every instance. SelGroupBean
 * reports TYPE_GROUP and holds these objects as its expandable children, so the two constants
 * separate header rows from child rows.
 */
package com.ixvivex.kl.collect.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class SelFriendBean implements Serializable, MultiItemEntity {

    /**
     * View type value 0, returned by SelGroupBean.getItemType for the top-level header rows.
     */
    public static final int TYPE_GROUP = 0;

    /**
     * View type value 1, returned by getItemType for every instance of this class.
     */
    public static final int TYPE_NoGROUP = 1;

    /**
     * Unlike the other String fields, this one starts non-null. Objects built with the no-arg or
     * eight-argument constructor therefore return a non-null groupId, while the three-argument
     * constructor stores whatever it is given.
     */
    private String groupId = "";

    private long imUserId;
    private String imUserNo;
    private String nickname;
    private String avatarUrl;
    private String md5Info;
    private String signature;
    private String markName;
    private long friendGroupNo;
    private String groupName;
    private String groupAvatarUrl;


    public SelFriendBean() {
    }

    /**
     * Sets only the friend fields, leaving groupId at its initial value and groupName and
     * groupAvatarUrl null.
     */
    public SelFriendBean(long imUserId, String imUserNo, String nickname, String avatarUrl, String md5Info, String signature, String markName, long friendGroupNo) {
        this.imUserId = imUserId;
        this.imUserNo = imUserNo;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.md5Info = md5Info;
        this.signature = signature;
        this.markName = markName;
        this.friendGroupNo = friendGroupNo;
    }

    /**
     * Sets only the group fields, so imUserId and friendGroupNo stay 0 and the friend strings stay
     * null.
     */
    public SelFriendBean(String groupId, String groupName, String groupAvatarUrl) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupAvatarUrl = groupAvatarUrl;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatarUrl() {
        return groupAvatarUrl;
    }

    public void setGroupAvatarUrl(String groupAvatarUrl) {
        this.groupAvatarUrl = groupAvatarUrl;
    }

    /**
     * Returns TYPE_NoGROUP no matter which constructor built the object, so even a group-filled
     * instance uses the non-group view type.
     */
    @Override
    public int getItemType() {
        return TYPE_NoGROUP;
    }
}
