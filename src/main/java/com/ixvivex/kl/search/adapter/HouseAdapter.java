/*
 * Binds HouseSearchResult rows. The title comes from the item, while the area, layout and price
 * views get fixed text and the icon gets a fixed drawable through Glide. Each bind also writes an
 * error-level log line.
 */
package com.ixvivex.kl.search.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.search.model.HouseSearchResult;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 * Description:房屋性交易
 */
public class HouseAdapter extends BaseQuickAdapter<HouseSearchResult, BaseViewHolder> {
    private Context context;
    private List<HouseSearchResult> data;

    public HouseAdapter(Context context, int layoutResId, @Nullable List<HouseSearchResult> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, HouseSearchResult item) {
        helper.getAdapterPosition();
        ImageView ivIcon = helper.getView(R.id.iv_icon);
        LogUtils.e("==HouseListAdapter=");
        // The tv_title id comes from the kimui module's R class, while the other ids come from the
        // app's R. The row layout must provide all four ids.
        helper.setText(com.ixvivex.kimui.R.id.tv_title, item.getTitle())
                .setText(R.id.tv_1, "政务区")
                .setText(R.id.tv_4, "2室2厅-99㎡")
                .setText(R.id.tv_price, "9999");
        // Glide loads a fixed local drawable using the stored context, so every row shows the same
        // icon.
        Glide.with(context).load(R.drawable.near_by_icon_error).into(ivIcon);
    }
}
