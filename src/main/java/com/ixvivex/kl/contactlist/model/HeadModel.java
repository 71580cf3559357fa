package com.ixvivex.kl.contactlist.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Header row of HeadFriendItemAdapter (its TYPE_GROUP, 0).
 */
public class HeadModel implements MultiItemEntity {
    private String name;

    public HeadModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
