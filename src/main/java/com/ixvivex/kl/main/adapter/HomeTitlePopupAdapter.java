/*
 * Binds the popup version of the title list, whose items are string resource ids resolved through
 * the context. Only the text is set, and no row is styled as selected.
 */
package com.ixvivex.kl.main.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 * 说明：homer List 的title Adapter
 */

public class HomeTitlePopupAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private Context context;
    private List<Integer> data;
    public HomeTitlePopupAdapter(Context context, int layoutResId, @Nullable List<Integer> data) {
        super(layoutResId, data);
        this.context=context;
        this.data=data;
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        int position = holder.getAdapterPosition();


        // The Integer item is a string resource id, not a number to display.
        holder.setText(R.id.tv_titlelist,context.getString(item));

    }
}
