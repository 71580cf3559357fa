/*
 * Feeds a GridView with CategoryModel cells, each showing an icon resource and a name. Inflated
 * cells are recycled through a ViewHolder stored as the view tag. A fixed set of positions shows
 * an extra badge icon. The name's text size depends on the Android version, which is checked once
 * in the constructor.
 */
package com.ixvivex.kl.search.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivex.kl.search.model.CategoryModel;
import com.ixvivex.ixvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 顶部找与发现GridView
 */
public class FindAndSearchGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with its argument, and getCount and getView then
     * read that list directly.
     */
    private List<CategoryModel> list = new ArrayList<>();
    /**
     * Decides the name text size in getView and is set only in the constructor.
     */
    private boolean isBelowLOrAboveN = false;

    public FindAndSearchGridAdapter(Context context, List<CategoryModel> list) {
        this.context = context;
        this.list = list;
        // The result is false only for API 21 through 23. API 23 gives false, so names use size
        // 11. API 19 or API 28 gives true, so names use size 10.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            isBelowLOrAboveN = false;
        else isBelowLOrAboveN = true;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CategoryModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids follow positions and are not tied to items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means a fresh cell is needed. Otherwise the ViewHolder saved with
        // setTag is reused, which avoids another inflate and more findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.find_and_search_grid_item, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        CategoryModel model = list.get(position);
        vh.ivIcon.setImageResource(model.getDrawable());
        vh.tvName.setText(model.getName());
        // Positions 0, 2, 3 and 4 show the badge. Every other position sets it INVISIBLE, which
        // keeps its space and also hides a badge left on a recycled cell.
        if(position == 0 || position == 2 || position == 3 || position == 4){
            vh.ivNewIcon.setVisibility(View.VISIBLE);
        }else{
            vh.ivNewIcon.setVisibility(View.INVISIBLE);
        }
        // The single-argument setTextSize uses sp units.
        if(isBelowLOrAboveN)vh.tvName.setTextSize(10);
        else vh.tvName.setTextSize(11);
        return convertView;
    }

    /**
     * Caches the root view and its three child views, which are looked up once per inflated cell.
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView ivIcon;
        public ImageView ivNewIcon;
        public TextView tvName;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
            this.ivNewIcon = (ImageView) rootView.findViewById(R.id.iv_new_icon);
            this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
        }
    }
}
