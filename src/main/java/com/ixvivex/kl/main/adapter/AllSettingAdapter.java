/*
 * Binds AllSettingModel rows in the settings list: the icon resource becomes the icon view's
 * background and the string resource id is resolved into the row text. The row position alone
 * decides which of two top separator views is shown.
 */
package com.ixvivex.kl.main.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.personalhomepage.model.AllSettingModel;
import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 * s说明：更多---设置 Adapter
 */

public class AllSettingAdapter extends BaseQuickAdapter<AllSettingModel, BaseViewHolder> {
    private Context context;

    public AllSettingAdapter(Context context, int layoutResId, @Nullable List<AllSettingModel> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, AllSettingModel item) {
        int postion = holder.getAdapterPosition();
        holder.setBackgroundRes(R.id.list_icon, item.getSettingIcon());
        holder.setText(R.id.list_content, context.getResources().getString(item.getSettingText()));
        // setGone(id, true) shows and false hides: positions 0, 2, 4 and 6 hide line_view_top and
        // show ll_viewtop. Positions 1, 3 and 5 do the opposite, and positions above 6 keep
        // whatever a recycled view last had.
        if (postion == 0 || postion == 2 || postion == 4 || postion == 6) {
            holder.setGone(R.id.line_view_top, false);
            holder.setGone(R.id.ll_viewtop, true);
        } else if (postion == 1 || postion == 3 || postion == 5) {
            holder.setGone(R.id.line_view_top, true);
            holder.setGone(R.id.ll_viewtop, false);
        }
    }
}
