/*
 * Shows a single-choice list of child industries, drawing the row at mPosition as selected, the
 * same way GroupIndustryAdapter does for the parent list. setItemBackGround stores the new choice
 * and rebinds every row.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.contactlist.model.Industry;
import com.ixvivex.ixvivex.R;

import java.util.List;

public class GroupIndustryItemAdapter extends BaseQuickAdapter<Industry, BaseViewHolder> {
    private Context context;
    private List<Industry> mChildrens;
    /**
     * Defaults to 0, so the first child appears selected until setItemBackGround is called.
     */
    private int mPosition = 0;


    public GroupIndustryItemAdapter(Context context, int layoutResId, @Nullable List<Industry> data) {
        super(layoutResId, data);
        this.context = context;
        this.mChildrens = data;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Industry item) {
        int position = baseViewHolder.getAdapterPosition();
        TextView tvGroupIndustryItemName = baseViewHolder.getView(R.id.tv_group_industry_item_name);

        // A position beyond the size of the list given at construction keeps the text already on
        // the recycled view. Its selected state below is still updated.
        if (position < mChildrens.size()) {
            tvGroupIndustryItemName.setText(item.getText());
        }

        if (mPosition == position) {
            tvGroupIndustryItemName.setSelected(true);
        } else {
            tvGroupIndustryItemName.setSelected(false);
        }
    }

    public void setItemBackGround(int mPosition ) {
        this.mPosition = mPosition;
        notifyDataSetChanged();
    }
}
