/*
 * Two side-by-side lists for picking an industry and then one of its children. setData copies both
 * lists, sets the two selected indices, and attaches fresh adapters and item listeners. Until
 * setData runs, no item listener is attached. Tapping a different parent replaces the child list
 * with that parent's children and resets the child index to 0. Each change of selection is
 * reported through OnListClickListener, and getSelectedId and getSelectedText read the child at
 * the current child index.
 */
package com.ixvivex.kl.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivex.kl.contactlist.model.Industry;
import com.ixvivex.ixvivex.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedIndustryView extends LinearLayout {

    private Context mContext;
    private ListView mFirstListView;
    private ListView mSecondListView;
    private IndustryAdapter mIndustryAdapter;
    private ChildrenAdapter mChildrenAdapter;
    /**
     * Position of the highlighted row in mIndustries; mChildrenSelectedIndex is the position in
     * mChildren.
     */
    private int mIndustrySelectedIndex;
    private int mChildrenSelectedIndex;
    private OnListClickListener onListClickListener;

    /**
     * The adapters read these lists. setData clears and refills them instead of keeping the
     * caller's lists.
     */
    private List<Industry> mIndustries = new ArrayList<>();
    private List<Industry> mChildren = new ArrayList<>();

    private AdapterView.OnItemClickListener mIndustryListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Re-tapping the selected parent is ignored, so the current child choice is not reset
            // to 0.
            if (mIndustrySelectedIndex == position) {
                return;
            }
            mIndustrySelectedIndex = position;
            mIndustryAdapter.notifyDataSetChanged();
            // Example: with parent 1 and child 3 selected, tapping parent 2 loads parent 2's
            // children, sets the child index to 0 and reports (2, 0).
            mChildren.clear();
            mChildren.addAll(mIndustries.get(position).getChildren());
            mChildrenSelectedIndex = 0;
            mChildrenAdapter.notifyDataSetChanged();
            // The listener must be set before any tap, because it is called without a null check.
            onListClickListener.onListClick(mIndustrySelectedIndex, mChildrenSelectedIndex);
        }
    };

    private AdapterView.OnItemClickListener mChildrenListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Re-tapping the selected child changes nothing and sends no callback.
            if (mChildrenSelectedIndex == position) {
                return;
            }
            mChildrenSelectedIndex = position;
            mChildrenAdapter.notifyDataSetChanged();
            onListClickListener.onListClick(mIndustrySelectedIndex, mChildrenSelectedIndex);
        }
    };


    public SelectedIndustryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View.inflate(context, R.layout.selected_industry_view, this);
        mFirstListView = (ListView) findViewById(R.id.first_view);
        mSecondListView = (ListView) findViewById(R.id.second_view);
    }

    /**
     * children is expected to be the child list of industries[firstItem], and secondItem a
     * position within it. New adapters are created on every call.
     */
    public void setData(List<Industry> industries, List<Industry> children, int firstItem, int secondItem) {
        mIndustries.clear();
        mIndustries.addAll(industries);
        mChildren.clear();
        mChildren.addAll(children);
        mIndustrySelectedIndex = firstItem;
        mChildrenSelectedIndex = secondItem;
        mIndustryAdapter = new IndustryAdapter();
        mChildrenAdapter = new ChildrenAdapter();
        mFirstListView.setAdapter(mIndustryAdapter);
        mSecondListView.setAdapter(mChildrenAdapter);
        mFirstListView.setOnItemClickListener(mIndustryListener);
        mSecondListView.setOnItemClickListener(mChildrenListener);
    }

    /**
     * The loaded child list must be non-empty and contain mChildrenSelectedIndex; otherwise
     * List.get throws.
     */
    public int getSelectedId() {
        return mChildren.get(mChildrenSelectedIndex).getId();
    }

    public String getSelectedText() {
        return mChildren.get(mChildrenSelectedIndex).getText();
    }

    public void setOnListClickListener(OnListClickListener onListClickListener) {
        this.onListClickListener = onListClickListener;
    }

    class IndustryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mIndustries.size();
        }

        @Override
        public Object getItem(int position) {
            return mIndustries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Industry industry = mIndustries.get(position);
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no recycled view, and its holder is cached
            // in the tag. Black text is set only here because parent rows never change text color.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.selected_industry_view_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.selected_indicator = convertView.findViewById(R.id.selected_indicator);
                viewHolder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
                viewHolder.tv_item.setTextColor(Color.BLACK);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The selected parent shows its indicator on a gray background. Other rows hide the
            // indicator with INVISIBLE, so it keeps its space, and use white.
            if (position == mIndustrySelectedIndex) {
                viewHolder.selected_indicator.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f2));
            } else {
                viewHolder.selected_indicator.setVisibility(View.INVISIBLE);
                convertView.setBackgroundColor(Color.WHITE);
            }
            viewHolder.tv_item.setText(industry.getText());
            return convertView;
        }
    }


    class ChildrenAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mChildren.size();
        }

        @Override
        public Object getItem(int position) {
            return mChildren.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Industry industry = mChildren.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.selected_industry_view_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.selected_indicator = convertView.findViewById(R.id.selected_indicator);
                viewHolder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every child row gets the same gray background with the indicator removed from the
            // layout, so selection is shown only by blue text. Colors are set on every bind
            // because a recycled row may hold a previous row's state.
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f2));
            viewHolder.selected_indicator.setVisibility(View.GONE);
            viewHolder.tv_item.setText(industry.getText());
            if (position == mChildrenSelectedIndex) {
                viewHolder.tv_item.setTextColor(mContext.getResources().getColor(R.color.login_blue));
            } else {
                viewHolder.tv_item.setTextColor(Color.BLACK);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        public View selected_indicator;
        public TextView tv_item;
    }

    public interface OnListClickListener {
        void onListClick(int firstItem, int secondItem);
    }

}
