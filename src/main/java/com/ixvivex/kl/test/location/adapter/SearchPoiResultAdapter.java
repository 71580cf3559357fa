/*
 * Shows a list of Poi entries as rows with each point's name and address, and turns a row tap into
 * a single selection. On a tap it unchecks every entry, checks the tapped one, redraws the list
 * and passes the tapped Poi to the ItemClick callback. The check mark shows only for a checked
 * entry while showCheckView is true, so a caller can hide the marks and still keep the selection
 * state.
 */
package com.ixvivex.kl.test.location.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.test.location.bean.Poi;
import com.ixvivex.ixvivex.R;

/**
 * 根据地址获取地图集合适配器
 */
public class SearchPoiResultAdapter extends BaseQuickAdapter<Poi,BaseViewHolder> {
    private boolean showCheckView = true;
    ItemClick click;

    public interface ItemClick{
        void click(Poi poi);
    }

    public SearchPoiResultAdapter(ItemClick click) {
        super(R.layout.item_map_list);
        this.click = click;
    }

    @Override
    protected void convert(BaseViewHolder helper, Poi item) {
        helper.setText(R.id.place_name,item.getPoiInfo().name);
        helper.setText(R.id.place_address,item.getPoiInfo().address);
        helper.setVisible(R.id.place_select,item.isChecked() && showCheckView);
        helper.setImageResource(R.id.place_select,R.mipmap.ic_contact_list_selected);

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, a tap does nothing at all; the selection does not change
                // either.
                if (click != null){
                    for (Poi p : getData()) {
                        p.setChecked(false);
                    }
                    item.setChecked(true);
                    notifyDataSetChanged();
                    click.click(item);
                }
            }
        });
    }

    public void clear() {
        getData().clear();
        notifyDataSetChanged();
    }


    public void setShowCheckView(boolean showCheckView) {
        this.showCheckView = showCheckView;
    }
}
