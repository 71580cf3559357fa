/*
 * Binds JobSearchResult rows for a part-time list. The category, company, salary and settlement
 * views get fixed text whatever the item holds. The context and list are only stored.
 */
package com.ixvivex.kl.search.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.search.model.JobSearchResult;
import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 * Description:兼职
 */
public class PartTimeAdapter extends BaseQuickAdapter<JobSearchResult, BaseViewHolder> {
    private Context context;
    private List<JobSearchResult> data;

    /**
     * The layout must contain all four text view ids that convert sets.
     */
    public PartTimeAdapter(Context context,int layoutResId, @Nullable List<JobSearchResult> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, JobSearchResult item) {
        helper.getAdapterPosition();
        helper.setText(R.id.itemCategoryTv,"开发人员");
        helper.setText(R.id.itemCompanyTv,"科技有限公司");
        helper.setText(R.id.itemSalaryTv,"80元/天");
        helper.setText(R.id.itemSettlementTv,"日结");
    }
}
