// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): a row that names its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
