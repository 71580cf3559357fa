/*
 * Backs a ListView of LevelOneBean rows, reusing a row view and holder through the view tag. The
 * row whose bean equals the bean given to setSelectedBean shows its indicator and blue text; every
 * other row hides the indicator and uses black text.
 */
package com.ixvivex.kl.view.tab_dropdown.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelOneBean;
import com.ixvivex.ixvivex.R;

import java.util.List;

/**
 *
 * 提到列表中一级项目adapter
 *
 */
public class LevelOneAdapter extends BaseAdapter {

    private Context mContext;
    private List<LevelOneBean> mListData;

    /**
     * getView calls equals on this directly, so it needs a non-null value before any row is drawn.
     */
    private LevelOneBean mSelectedBean;

    public LevelOneAdapter(Context context, List<LevelOneBean> data) {
        this.mContext = context;
        this.mListData = data;
    }

    /**
     * Does not notify the adapter, so rows show the new selection only when they are next drawn.
     */
    public void setSelectedBean(LevelOneBean mSelectedBean) {
        this.mSelectedBean = mSelectedBean;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int i) {
        return mListData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A view is inflated only when none is recycled; its holder is kept in the view tag so
        // later calls skip findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.kl_dropdown_item_level_1, viewGroup, false);
            viewHolder.tvName = (TextView) view.findViewById(com.ixvivex.kimui.R.id.tv_title);
            viewHolder.indicatorView = view.findViewById(R.id.view_tag);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        LevelOneBean bean = mListData.get(i);
        viewHolder.tvName.setText(bean.getName());
        // Both branches set visibility and colour because a recycled view keeps the look of the
        // row it last showed.
        if (mSelectedBean.equals(bean)) {
            viewHolder.indicatorView.setVisibility(View.VISIBLE);
            viewHolder.tvName.setTextColor(KlApplication.context.getResources().getColor(R.color.holo_blue_bright));
        } else {
            viewHolder.indicatorView.setVisibility(View.GONE);
            viewHolder.tvName.setTextColor(KlApplication.context.getResources().getColor(com.ixvivex.kimui.R.color.black));
        }
        return view;
    }

    private class ViewHolder {
        TextView tvName;
        View indicatorView;

    }


}
