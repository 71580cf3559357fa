/*
 * Shows a two-level contact list: group header rows backed by GroupModel and friend rows backed by
 * FriendModel, each with a layout picked by view type. Header rows get a shortened name, an expand
 * or collapse icon, a click listener that switches expansion through ContactFriendItemAdapter$1,
 * and a long-click listener. Friend rows get an avatar, a display name and a signature. Friend
 * taps and header long presses go to the one OnItemClickListener set with setOnItemClickListener,
 * and nothing is reported while it is null.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixvivex.kl.contactlist.model.contact.FriendModel;
import com.ixvivex.kl.contactlist.model.contact.GroupModel;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.ixvivex.R;

import java.util.List;

public class ContactFriendItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * View type values. Entities must report these so they map to the layouts registered in the
     * constructor.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_FRIEND = 1;
    private List<MultiItemEntity> mData;
    private RequestOptions options;
    private OnItemClickListener callback;

    public ContactFriendItemAdapter(List<MultiItemEntity> data) {
        super(data);
        mData = data;
        addItemType(TYPE_GROUP, R.layout.row_group_display);
        addItemType(TYPE_FRIEND, R.layout.row_contact);
        // Shared by every network avatar load, so a friend row shows default_avatar both while its
        // picture loads and if the load fails.
        options = new RequestOptions()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The view type decides the cast, so a GroupModel must report TYPE_GROUP and a FriendModel
        // TYPE_FRIEND, or the cast fails.
        switch (helper.getItemViewType()) {
            case TYPE_GROUP:
                final GroupModel groupModel = (GroupModel) item;
                String group_name = groupModel.getGroupName();
                // Names longer than 15 characters are cut to 15 plus "...". A 20-character name
                // shows its first 15 characters followed by "...", while a name of exactly 15
                // characters is shown whole.
                helper.setText(R.id.groupName, group_name.length() > 15 ? group_name.substring(0, 15) + "..." : group_name);
                // A new listener is attached on every bind so that it holds the current holder and
                // item of a recycled row.
                helper.itemView.setOnClickListener(new ContactFriendItemAdapter$1(this, helper, item));
                if (groupModel.isExpand()) {
                    helper.setImageDrawable(R.id.groupIcon, mContext.getResources().getDrawable(R.drawable.spread));
                } else {
                    helper.setImageDrawable(R.id.groupIcon, mContext.getResources().getDrawable(R.drawable.recovery));
                }

                helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // 执行长按操作，并返回true。让onClick不再执行，忽略单击事件
                        if (callback != null) {
                            // The position is read when the press happens, so it matches the row's
                            // current place in the list.
                            callback.onItemLongClick(helper.getAdapterPosition(), (GroupModel) item);
                        }
                        return true;
                    }
                });

                helper.setGone(com.lqr.emoji.R.id.group_divider, true);
                break;
            case TYPE_FRIEND:
                ImageView avatarIv = helper.getView(R.id.imgAvatar);
                FriendModel friendModel = (FriendModel) item;
                helper.setGone(R.id.child_divider, true);

                // A negative group number shows the device icon and skips any network load.
                if (friendModel.getGroupNo() < 0) {
                    ImageManager.getInstance().local().loadDrawableId(helper.itemView.getContext(), avatarIv,
                            R.drawable.my_device_icon);
                } else {  //只需配置占位图即可
                    // Loading default_avatar first replaces the previous friend's picture on a
                    // recycled row before a network load may set a new one.
                    ImageManager.getInstance().local().loadDrawableId(helper.itemView.getContext(), avatarIv,
                            R.drawable.default_avatar);

                    if (TextUtils.isEmpty(friendModel.getAvatarUrl())) {
                           ImageManager.getInstance().local().loadDrawableId(helper.itemView.getContext(), avatarIv,
                               R.drawable.default_avatar);
                    } else {
                        // Any exception while building or starting the network load falls back to
                        // the default avatar.
                        try {
                            ImageManager.getInstance().net().setOption(options)
                                    .setModule("im-avatar")
                                    .setType("https://im.app.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                                    .setImageId(friendModel.getAvatarUrl()).load(avatarIv, null);
                        } catch (Exception e) {
                            avatarIv.setImageResource(R.drawable.default_avatar);
                        }
                    }
                }
                // The remark name wins whenever it is non-empty. Otherwise the nickname is shown.
                if (TextUtils.isEmpty(friendModel.getRemarkName())) {
                    helper.setText(R.id.name, friendModel.getNickName());
                } else {
                    helper.setText(R.id.name, friendModel.getRemarkName());
                }
                helper.setText(R.id.signatures, friendModel.getSignature());
                helper.itemView.setOnClickListener(view -> {
                    // The tap is ignored only for group number -1, a narrower test than the
                    // icon's: a row with group number -2 shows the device icon but still reaches
                    // onChildItemClick.
                    if (callback != null && friendModel.getGroupNo() != -1) {
                        callback.onChildItemClick((FriendModel) item);
                    }
                });

                break;
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops both callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.callback = onItemClickListener;
    }

    /**
     * Receives row events: onChildItemClick for a tap on a friend row, and onItemLongClick with
     * the header's position at press time for a long press on a group header.
     */
    public interface OnItemClickListener {

        void onChildItemClick(FriendModel friendModel);

        void onItemLongClick(int groupPosition, GroupModel groupModel);

    }

}
