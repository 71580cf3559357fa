/*
 * Base adapter over a List for list-style views. Count, item and id come straight from the list,
 * with the position used as the id. getView passes view reuse to ViewHolder.get and leaves binding
 * each row to the subclass's convert.
 */
package com.ixvivex.kl.location.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MapAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * The list is held by reference, so changes to it show only after notifyDataSetChanged, and a
     * position past its end makes getItem throw.
     */
    protected List<T> mData;
    protected LayoutInflater mInflater;
    protected int mLayoutId;

    public MapAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is obtained first and then filled by convert, so convert must set every view
        // it uses, since a reused row still shows the old item's values.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position), position);
        return holder.getRootView();
    }

    /**
     * 我们将子布局与数据通过该方法完成绑定，交给用户去实现，
     * 较为灵活
     *
     * @param holder
     * @param t
     */
    public abstract void convert(ViewHolder holder, T t, int position);
}
