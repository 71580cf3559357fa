package com.ixvivex.kl.search.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 我看过的人（mate/caller/meQueryWho）；itemType 0 带日期分组头，1 不带
 */
public class IsawModel implements MultiItemEntity {
    private String id;
    private String byUserNo;
    private String byUserName;
    private String byHeadPortrait;
    private String queryDate;
    private int itemType;

    public String getId() {
        return id;
    }

    public String getByUserNo() {
        return byUserNo;
    }

    public String getByUserName() {
        return byUserName;
    }

    public String getByHeadPortrait() {
        return byHeadPortrait;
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
