/*
 * Shows the avatars of a list of friends in a grid, one image cell per friend in list order. The
 * list is kept as passed, so changes the caller makes appear after the next refresh.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.contactlist.model.contact.FriendModel;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;

import java.util.List;

public class SelectContactsGridViewAdapter extends BaseAdapter {
    private List<FriendModel> list;
    private Context context;

    public SelectContactsGridViewAdapter(Context context, List<FriendModel> list)
    {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates a cell only when there is no view to recycle, and keeps its image view in the
        // tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_select_constacts, null);
            holder.icon = (CircleImagView) convertView.findViewById(R.id.circleImg_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        String avatarUrl = list.get(position).getAvatarUrl();
        // The avatar URL is passed to KGlide on every bind, including recycled cells, so each cell
        // shows the friend at its own position.
        KGlide.loadAvatar(context,avatarUrl,holder.icon,false);

        return convertView;
    }

    private class ViewHolder {
        private CircleImagView icon;
    }
}
