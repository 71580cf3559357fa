/*
 * Carries one contact group's numeric id, name and position index as a mutable bean. The single
 * constructor requires all three values, and the getters and setters read or replace them without
 * checks. It does not implement Serializable.
 */
package ixvivex.com.kimsdk.external.personnel;

/**
 * @File: FriendGroup
 * @Describe: 好友的分组,用于标识好友的分组信息
 */
public class FriendGroup {
    private long friendGroupNo;//联系人分组`ID`
    private String friendGroupName;//联系人分组的名称
    private int friendGroupIndex;//联系人分组的序号

    /**
     * There is no no-argument constructor, so every FriendGroup must be built with its id, name
     * and index known up front.
     */
    public FriendGroup(long friendGroupNo, String friendGroupName, int friendGroupIndex) {
        this.friendGroupNo = friendGroupNo;
        this.friendGroupName = friendGroupName;
        this.friendGroupIndex = friendGroupIndex;
    }

    public long getFriendGroupNo() {
        return friendGroupNo;
    }

    public void setFriendGroupNo(long friendGroupNo) {
        this.friendGroupNo = friendGroupNo;
    }

    public String getFriendGroupName() {
        return friendGroupName;
    }

    public void setFriendGroupName(String friendGroupName) {
        this.friendGroupName = friendGroupName;
    }

    public int getFriendGroupIndex() {
        return friendGroupIndex;
    }

    public void setFriendGroupIndex(int friendGroupIndex) {
        this.friendGroupIndex = friendGroupIndex;
    }

    @Override
    public String toString() {
        return "FriendGroup{" +
                "friendGroupNo=" + friendGroupNo +
                ", friendGroupName='" + friendGroupName + '\'' +
                ", friendGroupIndex=" + friendGroupIndex +
                '}';
    }
}
