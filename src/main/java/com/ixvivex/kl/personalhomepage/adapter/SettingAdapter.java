/*
 * Binds a settings list whose items are string resource ids: each row shows the resolved string,
 * and its separators and trailing control depend on position. Row 2 shows an auto-update status
 * text in place of the arrow, chosen from the flag that refreshIsAutoUpdate stores before
 * rebinding every row.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.ixvivex.R;

import java.util.List;

public class SettingAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private boolean isAutoUpdate;
    private List<Integer> data;
    private Context context;

    public SettingAdapter(Context context, int layoutResId,  @Nullable List<Integer> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    public void refreshIsAutoUpdate(boolean autoUpdate){
        isAutoUpdate = autoUpdate;
        notifyDataSetChanged();
    }


    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        int position = helper.getAdapterPosition();
        helper.setText(R.id.list_content,context.getString(item));

        helper.setGone(R.id.line_view,false);
        // setGone shows a view when passed true and hides it when false; rows 0, 2 and 3 show the
        // gray and top lines, and the others hide them.
        if (position==0 || position==2 || position==3){
            helper.setGone(R.id.line_view_gray,true);
            helper.setGone(R.id.line_view_top1,true);
        }else {
            helper.setGone(R.id.line_view_gray,false);
            helper.setGone(R.id.line_view_top1,false);
        }
        // data.size() is read from the list kept at construction, so it must be non-null here;
        // with five items, only position 4 shows the bottom line.
        if (position==data.size()-1){
            helper.setGone(R.id.line_view,true);
        }
        String wifi="";
        // Only this row reads isAutoUpdate: true shows the wifi-only text, false the never-update
        // text.
        if (position==2){
            // 自动更新
            if (isAutoUpdate){
                wifi = context.getString(R.string.set_only_wifi);
            }else {
                wifi = context.getString(R.string.set_update_never);
            }

            helper.setText(R.id.wifiContent,wifi);
            helper.setGone(R.id.wifiContent,true);
            helper.setGone(R.id.list_arrow,false);
        }else {
            helper.setGone(R.id.wifiContent,false);
            helper.setGone(R.id.list_arrow,true);
        }


    }

}
