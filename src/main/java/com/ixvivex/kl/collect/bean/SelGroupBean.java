/*
 * An expandable top-level row for the selection list that holds SelFriendBean children through
 * AbstractExpandableItem. It reports TYPE_GROUP as its view type and 0 as its level, and keeps its
 * own selected and expanded flags alongside a group number and name.
 */
package com.ixvivex.kl.collect.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class SelGroupBean extends AbstractExpandableItem<SelFriendBean> implements Serializable, MultiItemEntity {

    private long groupNo;
    private String groupName;
    private boolean isSelected;

    /**
     * Read and written only through isExpand and setExpand in this class.
     */
    private boolean isExpand;


    public SelGroupBean() {
    }

    public SelGroupBean(long groupNo, String groupName) {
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

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    @Override
    public int getItemType() {
        return SelFriendBean.TYPE_GROUP;
    }

    /**
     * Level 0 places these rows at the top, one level above their SelFriendBean children.
     */
    @Override
    public int getLevel() {
        return 0;
    }
}
