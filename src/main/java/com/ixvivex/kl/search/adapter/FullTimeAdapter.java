/*
 * Binds JobSearchResult rows in a BaseQuickAdapter list. The category, company, location and
 * salary views get fixed text, and a fixed drawable is loaded into the icon with Glide. Each row's
 * CheckBox reports check changes, along with that row's adapter position, to the single listener
 * registered through setOnMyCheckedChangeListener. That listener has to be set before any box is
 * toggled.
 */
package com.ixvivex.kl.search.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.search.model.JobSearchResult;
import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 * Description:全职
 */
public class FullTimeAdapter extends BaseQuickAdapter<JobSearchResult, BaseViewHolder> {
    private Context context;
    private List<JobSearchResult> data;

    public FullTimeAdapter(Context context,int layoutResId, @Nullable List<JobSearchResult> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, JobSearchResult item) {
        // The position is captured when the row is bound, so the callback reports the position
        // from bind time.
        final int position = helper.getAdapterPosition();

        ImageView itemIconIv = helper.getView(R.id.itemIconIv);
        final CheckBox selectCb = helper.getView(R.id.selectCb);

        helper.setText(R.id.itemCategoryTv,"招聘Android");
        helper.setText(R.id.itemCompanyTv,"科技有限公司");
        helper.setText(R.id.itemLocationTv,"西安");
        helper.setText(R.id.itemSalaryTv,"9999");

        Glide.with(context).load(R.drawable.near_by_icon_error).into(itemIconIv);

        // Each bind replaces the CheckBox's previous listener, so a recycled box reports only the
        // position of the row it is currently bound to.
        selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onMyCheckedChangeListener.onMyCheckedChanged(isChecked,position);
            }
        });
    }

    /**
     * The one receiver for every row's check changes; it is null until the setter is called.
     */
    private OnMyCheckedChangeListener onMyCheckedChangeListener;

    /**
     * Receives the new checked state and the adapter position captured when the row was bound.
     */
    public interface OnMyCheckedChangeListener{
         void onMyCheckedChanged(boolean isChecked,int position);
    }

    public void setOnMyCheckedChangeListener(OnMyCheckedChangeListener onMyCheckedChangeListener) {
        this.onMyCheckedChangeListener = onMyCheckedChangeListener;
    }
}
