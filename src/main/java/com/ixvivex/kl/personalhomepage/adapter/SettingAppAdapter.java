/*
 * Binds a list whose items are string resource ids, showing each row's resolved string and hiding
 * its line_view separator in every row.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.ixvivex.R;

import java.util.List;

public class SettingAppAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private boolean isAutoUpdate;
    private List<Integer> data;
    private Context context;


    public SettingAppAdapter(Context context, int layoutResId,  @Nullable List<Integer> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;

    }


    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        int position = helper.getAdapterPosition();
        // item is passed to getString, so each element must be a valid string resource id.
        helper.setText(R.id.list_content,context.getString(item));
        helper.setGone(R.id.line_view,false);


    }
}
