package com.ixvivex.kl.search.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 看过我的人（mate/caller/whoQueryMe）；itemType 0 带日期分组头，1 不带
 */
public class ReadMeModel implements MultiItemEntity {
    private String id;
    private String userNo;
    private String userName;
    private String headPortrait;
    private String queryDate;
    private int itemType;

    public String getId() {
        return id;
    }

    public String getUserNo() {
        return userNo;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public String getQueryDate() {
        return queryDate;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
