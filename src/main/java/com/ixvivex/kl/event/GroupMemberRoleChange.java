/*
 * Pairs a group number with a chageType, which is meant to be ADMIN_CHANGE or MASTER_CHANGE.
 * Neither the constructor nor the setter checks it, so any int can be stored.
 */
package com.ixvivex.kl.event;

public class GroupMemberRoleChange {
    private String groupNo;
    private int chageType;

    public static final int ADMIN_CHANGE = 1;//设置管理员
    public static final int MASTER_CHANGE = 2;//群主转让

    public GroupMemberRoleChange(String groupNo,int chageType){
        this.groupNo = groupNo;
        this.chageType = chageType;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }

    public int getChageType() {
        return chageType;
    }

    public void setChageType(int chageType) {
        this.chageType = chageType;
    }
}
