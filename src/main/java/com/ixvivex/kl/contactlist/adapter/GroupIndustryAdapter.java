/*
 * Shows a single-choice list of industries: the row whose adapter position equals mPosition is
 * drawn selected and every other row unselected. setItemBackGround moves the choice and rebinds
 * the whole list, so the previously selected row is cleared as well.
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

public class GroupIndustryAdapter extends BaseQuickAdapter<Industry, BaseViewHolder> {
    private Context context;
    private List<Industry> mIndustries;
    /**
     * Starts at 0, so the first row appears selected before any call to setItemBackGround.
     */
    private int mPosition = 0;


    public GroupIndustryAdapter(Context context, int layoutResId, @Nullable List<Industry> data) {
        super(layoutResId, data);
        this.context = context;
        this.mIndustries = data;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Industry item) {
        int position = baseViewHolder.getAdapterPosition();
        TextView tvGroupIndustryName = baseViewHolder.getView(R.id.tv_group_industry_name);

        tvGroupIndustryName.setText(item.getText());
        // The selected state is set both ways, because a recycled row keeps whatever state it had
        // before.
        if (mPosition == position) {
            tvGroupIndustryName.setSelected(true);
        } else {
            tvGroupIndustryName.setSelected(false);
        }
    }

    public void setItemBackGround(int mPosition ) {
        this.mPosition = mPosition;
        notifyDataSetChanged();
    }

}
