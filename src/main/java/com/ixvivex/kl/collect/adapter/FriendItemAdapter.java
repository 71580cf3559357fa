/*
 * Shows an expandable list on BaseMultiItemQuickAdapter. Group headers (SelGroupBean) sit above
 * entries (SelFriendBean), and an entry is either a person or a group. Tapping a header expands or
 * collapses its children. Entries show an avatar and a name. In multi-select mode (isSingle false)
 * each entry also shows a status icon, and a tap toggles it in selFriendList, which callers read
 * with getSelFriendList. Every entry tap goes to the OnItemClickListener whatever the mode.
 * notifyDataSource switches the mode and redraws.
 */
package com.ixvivex.kl.collect.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixvivex.kl.collect.bean.SelFriendBean;
import com.ixvivex.kl.collect.bean.SelGroupBean;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.ixvivex.R;

import java.util.ArrayList;
import java.util.List;

public class FriendItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * These view types decide the casts in convert, so a TYPE_GROUP item must be a SelGroupBean
     * and a TYPE_FRIEND item a SelFriendBean, or the cast throws.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_FRIEND = 1;
    private OnItemClickListener callback;
    private RequestOptions options;
    private List<SelFriendBean> selFriendList = new ArrayList<>();
    /**
     * Starts in single mode, where status icons are hidden and taps select nothing.
     */
    private boolean isSingle = true;

    public interface OnItemClickListener {
        void onChildItemClick(SelFriendBean selFriendBean);
    }

    public FriendItemAdapter(List<MultiItemEntity> data) {
        super(data);
        // Maps each view type to its row layout for the base adapter.
        addItemType(TYPE_GROUP, R.layout.row_group_display);
        addItemType(TYPE_FRIEND, R.layout.item_friend);
        options = new RequestOptions()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case TYPE_GROUP:
                SelGroupBean groupBean = (SelGroupBean) item;
                String groupName = groupBean.getGroupName();
                // The child count is 0 when sub-items are null or empty.
                int num = 0;
                if (groupBean.getSubItems() != null && groupBean.getSubItems().size() > 0) {
                    num = groupBean.getSubItems().size();
                }
                // Names longer than 15 characters keep 15 characters, and the count goes before
                // "...". A 20-character name with 3 children shows its first 15 characters plus
                // "（3）...", using full-width parentheses.
                if (groupName.length() > 15) {
                    groupName = groupName.substring(0, 15) + "（" + num + "）" + "...";
                } else {
                    groupName = groupName + "（" + num + "）";
                }
                holder.setText(R.id.groupName, groupName);
                holder.setImageResource(R.id.groupIcon, groupBean.isExpanded() ? R.drawable.spread : R.drawable.recovery);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, because expanding or collapsing
                        // other groups shifts row positions after binding.
                        int pos = holder.getAdapterPosition();
                        if (groupBean.isExpanded()) {
                            holder.setImageResource(R.id.groupIcon, R.drawable.recovery);
                            groupBean.setExpand(false);
                            // Both collapse and expand are called with animation off.
                            collapse(pos, false);
                        } else {
                            // isExpand is a separate flag from isExpanded. It only drives the
                            // icon; it is toggled before every expand and cleared on collapse.
                            if (groupBean.isExpand()) {
                                holder.setImageResource(R.id.groupIcon, R.drawable.recovery);
                                groupBean.setExpand(false);
                            } else {
                                holder.setImageResource(R.id.groupIcon, R.drawable.spread);
                                groupBean.setExpand(true);
                            }
                            expand(pos, false);
                        }
                    }
                });
                holder.setGone(R.id.group_divider, true);
                break;
            case TYPE_FRIEND:
                ImageView imageView = holder.getView(R.id.imgAvatar);
                final SelFriendBean childBean = (SelFriendBean) item;
                holder.setGone(R.id.child_divider, true);
                // An empty groupId marks a person entry, which uses the person avatar module and
                // default avatar. Otherwise the entry is a group and uses the group module, the
                // group icon and the group name.
                if (TextUtils.isEmpty(childBean.getGroupId())) {
                    if (TextUtils.isEmpty(childBean.getAvatarUrl())) {
                        imageView.setImageResource(R.drawable.default_avatar);
                    } else {
                        // Only exceptions thrown while starting the load fall back to the default
                        // avatar here.
                        try {
                            ImageManager.getInstance().net()
                                    .setModule("im-avatar")
                                    .setType("https://im.example:7443/api/fs/get/%s?fileId=%s")
                                    .setImageId(childBean.getAvatarUrl())
                                    .setOption(options)
                                    .load(imageView, null);
                        } catch (Exception e) {
                            imageView.setImageResource(R.drawable.default_avatar);
                        }
                    }

                    // A non-empty remark name is shown instead of the nickname.
                    if (TextUtils.isEmpty(childBean.getMarkName())) {
                        holder.setText(R.id.name, childBean.getNickname());
                    } else {
                        holder.setText(R.id.name, childBean.getMarkName());
                    }
                } else {
                    if (TextUtils.isEmpty(childBean.getAvatarUrl())) {
                        imageView.setImageResource(R.drawable.group_icon);
                    } else {
                        try {
                            ImageManager.getInstance().net()
                                    .setModule("im-group")
                                    .setType("https://im.example:7443/api/fs/get/%s?fileId=%s")
                                    .setImageId(childBean.getAvatarUrl())
                                    .setOption(options)
                                    .load(imageView, null);
                        } catch (Exception e) {
                            imageView.setImageResource(R.drawable.group_icon);
                        }
                    }

                    holder.setText(R.id.name, childBean.getGroupName());
                }

                ImageView imgStatus = holder.getView(R.id.imgStatus);
                imgStatus.setVisibility(isSingle ? View.GONE : View.VISIBLE);
                // The status icon's background reflects membership, tested with contains and so
                // with the bean's equals.
                if (selFriendList.contains(childBean)) {
                    imgStatus.setBackgroundResource(R.drawable.ic_list_item_selected);
                } else {
                    imgStatus.setBackgroundResource(R.drawable.ic_list_item_normal);
                }

                // In multi-select mode a tap adds or removes the entry and then refreshes every
                // row. The callback runs in both modes, after any toggle.
                holder.itemView.setOnClickListener(v -> {
                    if (!isSingle) {
                        if (selFriendList.contains(childBean)) {
                            selFriendList.remove(childBean);
                        } else {
                            selFriendList.add(childBean);
                        }
                        notifyDataSetChanged();
                    }
                    if (callback != null) {
                        callback.onChildItemClick(childBean);
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so caller changes affect which icons show
     * as selected.
     */
    public List<SelFriendBean> getSelFriendList() {
        return selFriendList;
    }

    /**
     * Switching to multi-select clears earlier picks. Switching back to single mode keeps them but
     * hides the icons.
     */
    public void notifyDataSource(boolean isSingle) {
        this.isSingle = isSingle;
        if (!this.isSingle) {
            selFriendList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the mode without refreshing, so rows update on their next bind.
     */
    public void setSingle(boolean single) {
        isSingle = single;
    }

    public void setOnItemClickListener(OnItemClickListener callback) {
        this.callback = callback;
    }
}
