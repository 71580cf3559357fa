/*
 * Binds each CategoryModel in a BaseQuickAdapter list to one row of the given layout. The name
 * goes into tv_name, and the item's drawable is loaded into iv_icon through Glide using the stored
 * context. The same list is handed to the base adapter and also kept in a field.
 */
package com.ixvivex.kl.search.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.search.model.CategoryModel;
import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 * Description: 分类Adapter
 */
public class BaseCategoryAdapter extends BaseQuickAdapter<CategoryModel, BaseViewHolder> {
    private Context context;
    private List<CategoryModel> data;

    /**
     * layoutResId must inflate a row that contains tv_name and iv_icon, because convert looks both
     * up by id.
     */
    public BaseCategoryAdapter(Context context,int layoutResId, @Nullable List<CategoryModel> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoryModel item) {
        helper.getAdapterPosition();
        helper.setText(R.id.tv_name, item.getName());
        ImageView ivIcon = helper.getView(R.id.iv_icon);
        Glide.with(context).load(item.getDrawable()).into(ivIcon);
    }
}
