/*
 * Lists group info entries, each with a description, a name and a round avatar, plus an
 * add-to-group button. setChatGroupList supplies a list of chat groups and redraws every row.
 * convert checks each entry's chatGroupNo and applyLimit against that list to decide the button's
 * state. Button clicks are reported through the child-click mechanism registered with
 * addOnClickListener.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.ixvivex.R;

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.ChatGroup;

public class NearGroupAdapter extends BaseQuickAdapter<GroupInfoModel, BaseViewHolder> {
    private Context context;
    private List<GroupInfoModel> data;
    /**
     * Null until setChatGroupList is called. While it is null, convert leaves the add button as
     * the layout or recycled row has it.
     */
    private List<ChatGroup> chatGroupList;

    @SuppressLint("CheckResult")
    public NearGroupAdapter(Context context, int layoutResId, @Nullable List<GroupInfoModel> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    public void setChatGroupList(List<ChatGroup> chatGroupList) {
        this.chatGroupList = chatGroupList;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GroupInfoModel item) {
        boolean isJoin = false;
        if (chatGroupList != null) {
            for (ChatGroup group : chatGroupList) {
                // The applyLimit test does not depend on group, so an entry whose applyLimit is
                // "NONE" matches on the first pass whenever the list is non-empty. applyLimit must
                // be non-null here, or equals throws.
                if (group.getGroupId().equals(item.chatGroupNo) || item.applyLimit.equals("NONE")) {
                    baseViewHolder.setGone(R.id.btn_add_togroup, false);
                    isJoin = true;
                    break;
                }
            }
            // With a non-empty list and no match, the button flag is set to true. With an empty
            // list neither call is made, so a recycled row keeps its earlier button state.
            if (!isJoin && !chatGroupList.isEmpty())
                baseViewHolder.setGone(R.id.btn_add_togroup, true);
        }
        baseViewHolder.setText(R.id.group_description, item.description);
        // Registered on every bind, so the button's clicks reach the adapter's child-click
        // listener for whichever entry the row now holds.
        baseViewHolder.addOnClickListener(R.id.btn_add_togroup);

        // Falls back to chatGroupNo when the name is null or empty.
        if (!TextUtils.isEmpty(item.chatGroupName)) {
            baseViewHolder.setText(R.id.group_id, item.chatGroupName);
        } else {
            baseViewHolder.setText(R.id.group_id, item.chatGroupNo);
        }
        ImageView avatarImageView = baseViewHolder.getView(R.id.avatar_add_group);
        // Built on each bind: a circle crop with group_icon as both placeholder and error image,
        // so a row without a loadable picture shows the group icon.
        RequestOptions choiceOptions = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.group_icon)
                .error(R.drawable.group_icon);
        // A null avatarUrl is replaced before it is passed on, so setImageId never receives null.
        ImageManager.getInstance().net().setImageId(item.avatarUrl == null ? "" : item.avatarUrl)
                .setModule("im-group")
                .setType("https://im.app.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setOption(choiceOptions)
                .load(context, avatarImageView, null);
    }

}
