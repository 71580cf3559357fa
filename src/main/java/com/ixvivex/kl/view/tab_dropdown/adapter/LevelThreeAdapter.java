/*
 * Backs a ListView of LevelThreeBean rows and keeps its own copy of the data. The selection is a
 * row position, starting at 0, rather than a bean. updateSelectedPosition and updateData change
 * that state and both notify the adapter, so getView redraws each row with the indicator and blue
 * text only on the selected position.
 */
package com.ixvivex.kl.view.tab_dropdown.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelThreeBean;
import com.ixvivex.kl.view.tab_dropdown.bean.LevelTwoBean;
import com.ixvivex.ixvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 提到列表中三级项目adapter
 *
 */
public class LevelThreeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is private and filled by copying, so the caller's list can change without affecting
     * the rows shown.
     */
    private List<LevelThreeBean> mData = new ArrayList<>();
    private int mCurrentSelectedPosition = 0;

    ;//当前被选中的位置,默认选中第一个
    private LevelTwoBean mSelectedBean;

    public LevelThreeAdapter(Context context, List<LevelThreeBean> data) {
        this.mContext = context;
        if (null != data) {
            mData.clear();
            mData.addAll(data);
        }

    }

    /**
     * A null list keeps the current rows but still notifies; the selected position is not reset,
     * so it may point past the new end.
     */
    public void updateData(List<LevelThreeBean> list) {
        if (null != list) {
            mData.clear();
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The position is not range-checked; one outside 0 to getCount()-1 leaves no row highlighted.
     */
    public void updateSelectedPosition(int position) {
        mCurrentSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mCurrentSelectedPosition;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // Reuses the level-one row layout, so the same view_tag indicator and tv_title ids are
            // expected.
            view = LayoutInflater.from(mContext).inflate(R.layout.kl_dropdown_item_level_1, viewGroup, false);
            holder.tvName = (TextView) view.findViewById(com.ixvivex.kimui.R.id.tv_title);
            holder.mIndicator = view.findViewById(R.id.view_tag);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LevelThreeBean bean = mData.get(i);
        // Both branches set visibility and colour because a recycled view keeps the look of the
        // row it last showed.
        if (mCurrentSelectedPosition == i) {
            holder.mIndicator.setVisibility(View.VISIBLE);
            holder.tvName.setTextColor(KlApplication.context.getResources().getColor(R.color.holo_blue_bright));
        } else {
            holder.mIndicator.setVisibility(View.GONE);
            holder.tvName.setTextColor(KlApplication.context.getResources().getColor(com.ixvivex.kimui.R.color.black));
        }

        holder.tvName.setText(bean.getName());
        return view;
    }

    static class ViewHolder {
        TextView tvName;
        View mIndicator;
    }


}
