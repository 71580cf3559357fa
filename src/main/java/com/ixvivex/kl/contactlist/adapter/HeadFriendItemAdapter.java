/*
 * Registers a header type and an item type, but only header rows are bound. They show the
 * HeadModel name and pass true for the group divider. Rows of TYPE_ITEM inflate row_contact and
 * are left as inflated.
 */
package com.ixvivex.kl.contactlist.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixvivex.kl.contactlist.model.HeadModel;
import com.ixvivex.ixvivex.R;

import java.util.List;

public class HeadFriendItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_ITEM = 1;


    public HeadFriendItemAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_GROUP, R.layout.row_group_display);
        addItemType(TYPE_ITEM, R.layout.row_contact);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_GROUP:
                // Header entities must be HeadModel instances reporting TYPE_GROUP, or this cast
                // fails.
                HeadModel headModel = (HeadModel) item;
                helper.setText(R.id.groupName, headModel.getName());
                helper.setGone(com.lqr.emoji.R.id.group_divider, true);
                break;

        }
    }

}
