/*
 * Binds a list of group member beans to list rows, showing each member's display name, avatar and
 * a remove icon. The icon's visibility follows one edit-mode flag shared by all rows. The
 * constructor stores the caller's list itself, so later changes to it appear only after the
 * adapter is told to refresh.
 */
package com.ixvivex.kl.conversationlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivex.kimui.util.KGlide;
import com.ixvivex.kl.utils.UserUtils;
import com.ixvivex.kl.view.CircleImagView;
import com.ixvivex.ixvivex.R;

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.ChatGroupMemberBean;

public class ChatAdminAdpter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the row most recently bound. Every getView call reassigns it, so it carries no state
     * from one row to the next.
     */
    private ViewHolder viewHolder;
    private boolean mInEditMode = false;
    private List<ChatGroupMemberBean> chatGroupAdminList;

    public ChatAdminAdpter(Context mContext, List<ChatGroupMemberBean> chatGroupAdminList) {
        this.mContext = mContext;
        this.chatGroupAdminList = chatGroupAdminList;
    }

    /**
     * Switching the flag calls notifyDataSetChanged, so every visible row is rebound and shows or
     * hides its remove icon together.
     */
    public void setmInEditMode(boolean mInEditMode) {
        this.mInEditMode = mInEditMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows, so the list never asks getItem or getView for a
        // position.
        return chatGroupAdminList==null?0:chatGroupAdminList.size();
    }

    @Override
    public ChatGroupMemberBean getItem(int position) {
        return chatGroupAdminList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row inflates the layout and looks up its three child views. A recycled row
        // reuses the holder stored in its tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            // Passing parent with attachToRoot false applies the layout's own size parameters
            // while the list view still does the attaching.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_admin_item,parent,false);
            viewHolder.tvName = convertView.findViewById(R.id.admin_name);
            viewHolder.ivAvatar = convertView.findViewById(R.id.admin_avatar);
            viewHolder.ivRemove = convertView.findViewById(R.id.remove);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ChatGroupMemberBean chatGroupMemberBean = getItem(position);
        // UserUtils picks the shown name from the nickname, mark name and group remark name.
        viewHolder.tvName.setText(UserUtils.getGroupDisplayName(chatGroupMemberBean.getNickname(),chatGroupMemberBean.getMarkName(),chatGroupMemberBean.getGroupRemarkName()));
        KGlide.loadAvatar(mContext,chatGroupMemberBean.getAvatarUrl(), viewHolder.ivAvatar, false);

        // Both branches set the visibility, so a recycled row never keeps the remove-icon state of
        // the member it showed before.
        if(!mInEditMode){
            viewHolder.ivRemove.setVisibility(View.GONE);
        }else{
            viewHolder.ivRemove.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        CircleImagView ivAvatar;
        ImageView ivRemove;
    }

}
