/*
 * Shows group members one cell each, with a circular avatar and a display name, reusing cells
 * through a ViewHolder stored as the view tag. When the list holds exactly 15 entries, the last
 * cell shows the end text instead of a member. A list of 15 therefore shows 14 members and the
 * marker.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.contactlist.model.GroupAndMemberInfoModel;
import com.ixvivex.kl.utils.UserUtils;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;

import java.util.List;

public class GroupDetailMembersAdapter extends BaseAdapter {
    private Context mContext;
    private List<GroupAndMemberInfoModel.GroupMember> mMemberList;

    public GroupDetailMembersAdapter(Context context, List<GroupAndMemberInfoModel.GroupMember> groupMembers) {
        this.mContext  = context;
        this.mMemberList = groupMembers;
    }
    @Override
    public int getCount() {
        return mMemberList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            // Inflating against parent without attaching applies the item layout's own layout
            // params, and leaves adding the view to the AdapterView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_detail_members_item, parent, false);
            vh = new ViewHolder();
            vh.ivAvatar = (CircleImagView) convertView.findViewById(R.id.iv_avatar);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvEnd = (TextView) convertView.findViewById(R.id.tv_end);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // With 15 entries, position 14 becomes the end cell and that entry's data is never shown.
        // With 14 or 16 entries, every position shows a member.
        if (mMemberList.size() == 15 && position == mMemberList.size() - 1) {
            vh.ivAvatar.setVisibility(View.GONE);
            vh.tvName.setVisibility(View.GONE);
            vh.tvEnd.setVisibility(View.VISIBLE);
        } else {
            GroupAndMemberInfoModel.GroupMember groupMember = mMemberList.get(position);
            // All three visibilities are reset on each call, because a recycled cell may have been
            // the end cell before.
            vh.ivAvatar.setVisibility(View.VISIBLE);
            vh.tvName.setVisibility(View.VISIBLE);
            vh.tvEnd.setVisibility(View.GONE);
            KGlide.loadAvatar(mContext, groupMember.avatarUrl, vh.ivAvatar,false);
            // The shown name comes from UserUtils.getDisplayName, which is given both the nickname
            // and the remark name.
            vh.tvName.setText(UserUtils.getDisplayName(groupMember.nickName, groupMember.remarkName));
        }


        return convertView;
    }
    private class ViewHolder {
        public CircleImagView ivAvatar;
        public TextView tvName;
        public TextView tvEnd;
    }
}
