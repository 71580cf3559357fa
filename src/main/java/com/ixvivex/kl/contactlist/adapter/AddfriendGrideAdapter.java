/*
 * Fills a grid with industry tags, where each cell shows the label at its position over the
 * drawable in bg at the same index. getView inflates item_gride_addfriend only when no recycled
 * cell is offered. It caches the cell's two views in a ViewHolder stored as the view's tag.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;

public class AddfriendGrideAdapter extends BaseAdapter{

    private Context context;
    private String[] industryrangdetai;
    /**
     * Backgrounds in tag order. getView indexes this array by position as well, so the label array
     * must not hold more than these 13 entries.
     */
    int[] bg = new int[]{R.drawable.add_friends_tag_it,R.drawable.add_friends_tag_financial,R.drawable.add_friends_tag_real_estate,R.drawable.add_friends_tag_business,R.drawable.add_friends_tag_trade,R.drawable.add_friends_tag_culture,
                         R.drawable.add_friends_tag_production,R.drawable.add_friends_tag_traffic,R.drawable.add_friends_tag_service,R.drawable.add_friends_tag_media,R.drawable.add_friends_tag_energy,R.drawable.add_friends_tag_government,R.drawable.add_friends_tag_agricultural};//定义背景

    public AddfriendGrideAdapter(Context context, String[] industryrangdetai) {
        this.context = context;
        this.industryrangdetai=industryrangdetai;
    }
    @Override
    public int getCount() {
        return industryrangdetai.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the label, the same value getItemId gives.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled cell, so the layout is inflated and its
        // views are looked up once. Otherwise the cached holder comes back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gride_addfriend, null);
            holder.industryrangdetai=convertView.findViewById(R.id.tv_industryrangdetai);
            holder.bg=convertView.findViewById(R.id.img_bg);
            convertView.setTag(holder);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both image and text are set on every call, because a recycled cell still shows the
        // position it held before.
        holder.bg.setImageResource(bg[position]);
        holder.industryrangdetai.setText(industryrangdetai[position]);
        return convertView;
    }


    public final class ViewHolder  {
        public TextView industryrangdetai;
        public ImageView bg;
    }

}
