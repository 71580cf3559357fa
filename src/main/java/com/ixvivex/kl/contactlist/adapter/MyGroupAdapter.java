/*
 * Lists friend groups by name and shows the focus icon on each group whose number equals
 * selectGroupId. Rows are recycled through a ViewHolder kept as the view tag, and the icon's
 * visibility is set on every bind.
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

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.FriendGroup;

public class MyGroupAdapter extends BaseAdapter {


    private LayoutInflater layoutInflater;
    private long selectGroupId;
    private Context mContext;

    /**
     * Only stores the id. The mark moves on screen once the caller triggers a redraw, for example
     * with notifyDataSetChanged.
     */
    public void setSelectGroupId(long selectGroupId) {
        this.selectGroupId = selectGroupId;
    }

    List<FriendGroup> GroupList;

    public MyGroupAdapter(Context mContext, List<FriendGroup> GroupList, long selectGroupId) {
        super();
        this.mContext = mContext;
        this.GroupList = GroupList;
        this.selectGroupId = selectGroupId;
        // Created once here and reused for every row that getView inflates.
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return GroupList.size();
    }

    @Override
    public FriendGroup getItem(int i) {
        return GroupList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int groupPosition, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means no recycled row, so group_item is inflated and its views are
        // cached. Otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.group_item, null);
            holder.GroupName = (TextView) convertView
                    .findViewById(R.id.groupItem);
            holder.flag = (ImageView) convertView.findViewById(R.id.focusIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FriendGroup friendGroup = getItem(groupPosition);
        holder.GroupName.setText(friendGroup.getFriendGroupName());
        // The group number is compared by value with the stored id. The icon is shown or hidden on
        // every call so that a recycled row drops a stale mark.
        if (friendGroup.getFriendGroupNo() == selectGroupId) {
            holder.flag.setVisibility(View.VISIBLE);
        } else {
            holder.flag.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView GroupName;
        ImageView flag;
    }
}
