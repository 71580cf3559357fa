/*
 * Holds one friend's profile and relationship settings behind getters and setters. It implements
 * MultiItemEntity so a multi-type list adapter can place it in a mixed list, and Serializable so
 * it can be put in a Bundle or an Intent extra. Besides the fields that describe the friend, it
 * carries an isSelected flag for list selection. Neither constructor sets isSelected; only
 * setSelected changes it, and because the flag is not transient it is serialized along with the
 * rest.
 */
package com.ixvivex.kl.contactlist.model.contact;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class FriendModel implements MultiItemEntity, Serializable{
    /**
     * 用户id
     */
    private long actId;

    /**
     * 用户actNo
     */
    private String actNo;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * 头像
     */
    private String avatarUrl;

    /**
     * 个性签名
     */
    private String signature;

    /**
     * No accessor documents its meaning; it is only set through the full constructor or setDigest.
     */
    private String digest;


    /**
     * 用户好友分组ID
     */
    private long groupNo = 0;

    /**
     * 备注名
     */
    private String remarkName;

    /**
     * 是否黑名单
     */
    private boolean isBlacklist;

    /**
     * 朋友圈动态是否屏蔽
     */
    private boolean maskingDynamic;

    /**
     * Set through the full constructor or setNoticeFlag and read with isNoticeFlag.
     */
    private boolean noticeFlag;

    /**
     * 添加好友的时间
     */
    private String addTime;

    //item选中状态
    private boolean isSelected;

    public FriendModel() {
    }

    /**
     * Builds an entry with only group, nickname and signature set; actNo, avatarUrl and the other
     * strings stay null, and actId and the flags keep their defaults.
     */
    public FriendModel(long groupNo, String nickName, String signature) {
        this.groupNo = groupNo;
        this.nickName = nickName;
        this.signature = signature;
    }

    /**
     * Copies every stored field except isSelected, which therefore starts false.
     */
    public FriendModel(long actId, String actNo, String nickName, String avatarUrl, String signature, String digest, long groupNo, String remarkName, boolean isBlacklist, boolean maskingDynamic, boolean noticeFlag, String addTime) {
        this.actId = actId;
        this.actNo = actNo;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.signature = signature;
        this.digest = digest;
        this.groupNo = groupNo;
        this.remarkName = remarkName;
        this.isBlacklist = isBlacklist;
        this.maskingDynamic = maskingDynamic;
        this.noticeFlag = noticeFlag;
        this.addTime = addTime;
    }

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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public long getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(long groupNo) {
        this.groupNo = groupNo;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public boolean isBlacklist() {
        return isBlacklist;
    }

    /**
     * The setter is named setBlacklist while the field is isBlacklist, matching the isBlacklist
     * getter pair.
     */
    public void setBlacklist(boolean blacklist) {
        isBlacklist = blacklist;
    }

    public boolean isMaskingDynamic() {
        return maskingDynamic;
    }

    public void setMaskingDynamic(boolean maskingDynamic) {
        this.maskingDynamic = maskingDynamic;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isNoticeFlag() {
        return noticeFlag;
    }

    public void setNoticeFlag(boolean noticeFlag) {
        this.noticeFlag = noticeFlag;
    }

    /**
     * Includes isSelected, so two otherwise equal entries print differently when one is selected.
     */
    @Override
    public String toString() {
        return "FriendModel{" +
                "actId=" + actId +
                ", actNo='" + actNo + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", signature='" + signature + '\'' +
                ", digest='" + digest + '\'' +
                ", groupNo=" + groupNo +
                ", remarkName='" + remarkName + '\'' +
                ", isBlacklist=" + isBlacklist +
                ", maskingDynamic=" + maskingDynamic +
                ", noticeFlag=" + noticeFlag +
                ", addTime='" + addTime + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }

    /**
     * Always returns 1, so every FriendModel shares one view type in a multi-type adapter.
     */
    @Override
    public int getItemType() {
        return 1;
    }
}
