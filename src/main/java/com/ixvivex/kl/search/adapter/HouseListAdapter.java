/*
 * Binds HouseSearchResult rows for a category list. Only the title comes from the item; the area,
 * layout and price views get fixed text, and the icon gets the same local drawable through Glide.
 */
package com.ixvivex.kl.search.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.search.model.HouseSearchResult;
import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 * Description: 类别下列表
 */
public class HouseListAdapter extends BaseQuickAdapter<HouseSearchResult, BaseViewHolder> {
    private Context context;
    private List<HouseSearchResult> mData;

    public HouseListAdapter(Context context,int layoutResId, @Nullable List<HouseSearchResult> data) {
        super(layoutResId, data);
        this.context = context;
        this.mData = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, HouseSearchResult item) {
        helper.getAdapterPosition();
        ImageView ivIcon = helper.getView(R.id.iv_icon);
        // tv_title is resolved through the kimui module's R class, and the remaining ids through
        // the app's R. All four setText calls are chained on the same holder.
        helper.setText(com.ixvivex.kimui.R.id.tv_title, item.getTitle())
                .setText(R.id.tv_1, "政务区")
                .setText(R.id.tv_4, "2室2厅-99㎡")
                .setText(R.id.tv_price, "9999");
        Glide.with(context).load(R.drawable.near_by_icon_error).into(ivIcon);
    }
}
