package com.ixvivex.kl.contactlist.model.contact;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Friend-group row (type 0) of the contact lists; its sub items are the group's FriendModel rows.
 * isExpand is the row's own open flag, subSize the member count shown next to the name.
 */
public class GroupModel extends AbstractExpandableItem<FriendModel> implements MultiItemEntity {

    private long groupNo;
    private String groupName;
    private boolean isExpand;
    private int subSize;

    public GroupModel() {
    }

    public GroupModel(long groupNo, String groupName) {
        this.groupNo = groupNo;
        this.groupName = groupName;
    }

    public long getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(long groupNo) {
        this.groupNo = groupNo;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public int getSubSize() {
        return subSize;
    }

    public void setSubSize(int subSize) {
        this.subSize = subSize;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
