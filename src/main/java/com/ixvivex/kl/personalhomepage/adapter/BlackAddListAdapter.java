/*
 * Shows a two-level list for picking contacts to block: group headers that expand or collapse,
 * with friend rows under them. The base multi-item adapter picks a layout from each entity's item
 * type, and convert fills a row according to that type. A group row gets a click listener that
 * toggles expansion through this adapter. The add button on a friend row reports the position and
 * friend to a callback registered with setOnMyItemClickListener.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixvivex.kl.contactlist.model.contact.FriendModel;
import com.ixvivex.kl.contactlist.model.contact.GroupModel;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.utils.UserUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.utils.Utils;

import java.util.List;

public class BlackAddListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public static String TAG = BlackAddListAdapter.class.getSimpleName();
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_FRIEND = 1;
    /**
     * Holds the same list that was given to the base adapter, so both see the same changes.
     */
    private List<MultiItemEntity> data;
    /**
     * Glide options built once and used for every friend avatar, with the default avatar shown
     * while loading and on error.
     */
    private RequestOptions options;

    public BlackAddListAdapter(List<MultiItemEntity> data) {
        super(data);
        // Each item type has to be registered with a layout before rows are created; an entity
        // whose type is neither value would have no layout.
        addItemType(TYPE_GROUP, R.layout.select_contact_row_group_item);
        addItemType(TYPE_FRIEND, R.layout.select_contact_row_black_contact_item);
        this.data = data;
        this.options = new RequestOptions()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);
    }


    /**
     * Chooses the binding from the holder's view type, which is why the casts to GroupModel and
     * FriendModel hold for matching entities.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, MultiItemEntity multiItemEntity) {
        switch (baseViewHolder.getItemViewType()) {
            case TYPE_GROUP:
                final GroupModel groupModel = (GroupModel) multiItemEntity;
                String groupname = groupModel.getGroupName();
                // Group names longer than 15 characters are cut down. For example, a 20-character
                // name becomes its first 15 characters followed by three dots, 18 characters in
                // all.
                if (groupname.length() > 15) {
                    groupname = groupname.substring(0, 15) + "...";
                }
                baseViewHolder.setText(R.id.groupName, groupname);
                // The count in brackets comes from getSubSize, for example "(4)".
                baseViewHolder.setText(R.id.groupInfo, "(" + groupModel.getSubSize() + ")");
                // The icon follows isExpanded here, but the click listener sets it again when a
                // row is toggled.
                baseViewHolder.setImageResource(R.id.groupIcon, groupModel.isExpanded() ? R.drawable.spread : R.drawable.recovery);
                // A new listener is made each time a row is bound, so a recycled holder always
                // refers to the group it is showing now.
                baseViewHolder.itemView.setOnClickListener(new BlackAddListAdapter$1(this, baseViewHolder, groupModel));
                baseViewHolder.setGone(com.lqr.emoji.R.id.group_divider, true);
                break;
            case TYPE_FRIEND:
                final FriendModel friendModel = (FriendModel) multiItemEntity;
                final ImageView avatar = (ImageView) baseViewHolder.getView(R.id.imgAvatar);
                baseViewHolder.setGone(R.id.child_divider, true);
                baseViewHolder.setText(R.id.name, UserUtils.getDisplayName(friendModel.getNickName(), friendModel.getRemarkName()));
                ImageManager.getInstance().net()
                        .setImageId(friendModel.getAvatarUrl() == null ? "" : friendModel.getAvatarUrl())
                        .setModule(ImageManager.MODULE_IM_AVATAR)
                        .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                        .setOption(options).load(avatar, null);
                View view = baseViewHolder.getView(R.id.add_blackTv);
                // Taps are ignored while no callback is set or while Utils.isFastClick reports a
                // repeated click. The position is read at tap time, not at bind time.
                view.setOnClickListener(v -> {
                    if (callback != null && !Utils.isFastClick())
                        callback.onMyChildItemClick(baseViewHolder.getAdapterPosition(), friendModel);
                });
                break;
        }
    }


    /**
     * Implemented by the screen that uses this adapter, so it can act when the add button of a
     * friend row is tapped.
     */
    public interface OnMyItemClickListener {
        void onMyChildItemClick(int position, FriendModel friendModel);
    }

    private OnMyItemClickListener callback;

    public void setOnMyItemClickListener(OnMyItemClickListener callback) {
        this.callback = callback;
    }
}
