/*
 * Shows a strip of titles given as string resource ids and highlights one selected position. The
 * selected title gets 18 sp text and a visible underline, and the others get 14 sp with the
 * underline hidden. setSelectionText moves the highlight and rebinds every row.
 */
package com.ixvivex.kl.main.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 * 说明：homer List 的title Adapter
 */

public class HomeTitleAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private Context context;
    /**
     * Starts at 0, so the first title is highlighted before any selection is made.
     */
    private int positionSelect=0;
    private List<Integer> data;
    public HomeTitleAdapter(Context context, int layoutResId, @Nullable List<Integer> data) {
        super(layoutResId, data);
        this.context=context;
        this.data=data;
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        int position = holder.getAdapterPosition();
        TextView viewById = holder.getView(R.id.tv_titlelist);
        holder.setText(R.id.tv_titlelist,context.getString(item));
        // setVisible false makes the underline invisible rather than gone, so rows keep the same
        // height whether selected or not.
        if (position==positionSelect){
            viewById.setTextSize(18);
            holder.setVisible(R.id.viewLine, true);
        }else {
            viewById.setTextSize(14);
            holder.setVisible(R.id.viewLine, false);
        }
    }
    /**
     * 设置点击的item
     */
    public void setSelectionText(int position) {
        this.positionSelect = position;
        // A full refresh is needed so the previously selected row also goes back to 14 sp without
        // the underline.
        notifyDataSetChanged();
    }
}
