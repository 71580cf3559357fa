/*
 * Drives an expandable contact picker: group header rows whose children are friend rows, built on
 * BaseMultiItemQuickAdapter with one layout per item type. Tapping a header expands or collapses
 * its friends; long-pressing a header and tapping a friend are reported to an OnItemClickListener,
 * which decides what happens. Selection lives in mSelectedList and is changed through
 * addToSelected, removeFromSelected, setItemSelectState and selectAll, which redraw the list after
 * a change. Friends whose account number is in mDisableList are kept out of selection and show a
 * disabled icon. Status icons appear only when multiSelect is on.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.text.TextUtils;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

public class SelectContactsListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public static String TAG = SelectContactsListAdapter.class.getSimpleName();

    /**
     * Same list passed to super; selectAll and getChildItemSize walk its group entries.
     */
    private List<MultiItemEntity> data;
    /**
     * Values returned by getItemType, mapped to row layouts in the constructor.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_FRIEND = 1;

    private OnItemClickListener callback;

    /**
     * Account numbers compared with FriendModel.getActNo; friends listed here cannot be selected.
     */
    private List<String> mDisableList = new ArrayList<>();
    /**
     * Membership is tested with contains and remove, so it depends on FriendModel's equals.
     */
    private List<FriendModel> mSelectedList = new ArrayList<>();
    boolean multiSelect;


    private RequestOptions options;

    public SelectContactsListAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_GROUP, R.layout.select_contact_row_group_item);
        addItemType(TYPE_FRIEND, R.layout.select_contact_row_contact_item);
        this.data = data;
        options = new RequestOptions()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);
    }

    public List<FriendModel> getSelectedList() {
        // Returns the live list, not a copy, so changes the caller makes alter the selection
        // directly.
        return mSelectedList;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        // Full redraw so every friend row shows or hides its status icon.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_GROUP:
                final GroupModel model = (GroupModel) item;
                // Header text is the group name followed by its child count in full-width
                // brackets.
                helper.setText(R.id.groupName, model.getGroupName() + "（" + model.getSubSize() + "）");
                // The arrow icon is set from the expanded state on every bind, since row views are
                // recycled.
                helper.setImageResource(R.id.groupIcon, model.isExpanded() ? R.drawable.spread : R.drawable.recovery);
                helper.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Position is read at click time because the row may have moved since it
                        // was bound.
                        int pos = helper.getAdapterPosition();
                        // RecyclerView.NO_POSITION
                        if (pos == -1) {
                            return;
                        }
                        // An expanded group collapses. Otherwise the separate isExpand flag is
                        // flipped and the icon set to match it, and then the group is expanded in
                        // either case.
                        if (model.isExpanded()) {
                            helper.setImageResource(R.id.groupIcon, R.drawable.recovery);
                            collapse(pos, false);
                        } else {
                            if (model.isExpand()) {
                                helper.setImageResource(R.id.groupIcon, R.drawable.recovery);
                                model.setExpand(false);
                            } else {
                                helper.setImageResource(R.id.groupIcon, R.drawable.spread);
                                model.setExpand(true);
                            }
                            expand(pos, false);
                        }
                    }
                });

                // Returning true consumes the long press, so it does not also fire the click.
                helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (callback != null) {
                            callback.onItemLongClick(helper.getAdapterPosition(), model);
                        }
                        return true;
                    }
                });
                helper.setGone(R.id.group_divider, true);
                helper.setGone(R.id.groupInfo, false);

                break;
            case TYPE_FRIEND:
                final ImageView imgAvatar = helper.getView(R.id.imgAvatar);
                final FriendModel model1 = (FriendModel) item;
                helper.setGone(R.id.child_divider, true);
                // Reset to the default first so a recycled row does not keep the previous friend's
                // avatar while the new one loads.
                imgAvatar.setImageResource(R.drawable.default_avatar);
                if (TextUtils.isEmpty(model1.getAvatarUrl())) {
                    imgAvatar.setImageResource(R.drawable.default_avatar);
                } else {

                    try {
                        // Loads through ImageManager with the avatar id filled into the file URL
                        // template; an exception during the call falls back to the default image.
                        ImageManager.getInstance().net()
                                .setModule("im-avatar")
                                .setType("https://im.chatapp.example:7443/api/fs/get/%s?fileId=%s")
                                .setImageId(model1.getAvatarUrl())
                                .setOption(options)
                                .load(imgAvatar, null);
                    } catch (Exception e) {
                        imgAvatar.setImageResource(R.drawable.default_avatar);
                    }
                }

                String nick = model1.getNickName();
                String remark = model1.getRemarkName();
                helper.setText(R.id.name, UserUtils.getDisplayName(nick, remark));
                // Disabled takes precedence over selected, and setSelected brings the model's flag
                // in line with mSelectedList on each bind.
                if (multiSelect) {
                    helper.setVisible(R.id.iv_status, true);
                    if (mDisableList.contains(model1.getActNo())) {
                        model1.setSelected(false);
                        helper.setImageResource(R.id.iv_status, R.drawable.ic_list_item_disable);

                    } else if (mSelectedList.contains(model1)) {
                        model1.setSelected(true);// 处于列表中，则代表要求选中列表
                        helper.setImageResource(R.id.iv_status, R.drawable.ic_list_item_selected);
                    } else {
                        model1.setSelected(false);
                        helper.setImageResource(R.id.iv_status, R.drawable.ic_list_item_normal);
                    }
                } else {
                    helper.setVisible(R.id.iv_status, false);
                }

                helper.itemView.setOnClickListener(view -> {


                    Log.i(TAG, "convert: itemView.setOnClick");
                    if (callback != null) {
                        // Friends with group number -1 ignore taps; for others the listener gets
                        // the friend and whether it is currently in the selection.
                        if (model1.getGroupNo() == -1) {
                            return;
                        }
                        callback.onChildItemClick(model1, mSelectedList.contains(item));
                    }
                });
                break;
        }

    }

    public void selectAll(boolean checked) {
        // The selection is always cleared first, so selectAll(false) empties it; the listener is
        // told of the change before the redraw.
        mSelectedList.clear();
        if (checked) {
            selectAll();
        }

        if (callback != null)
            callback.OnSelectDataChanged();

        notifyDataSetChanged();
    }


    private void selectAll() {
        // Collects the selectable children of every group, expanded or not; a friend listed under
        // two groups is added once per group.
        if (data == null || data.isEmpty()) return;

        for (MultiItemEntity entity : data) {
            if (entity.getItemType() != TYPE_GROUP) continue;

            GroupModel group = (GroupModel) entity;
            if (group.getSubItems() == null) continue;

            List<FriendModel> children = group.getSubItems();
            if (data != null && data.size() > 0) {
                for (FriendModel fm : children) {
                    if (isDisabled(fm)) {
                        continue;
                    }
                    mSelectedList.add(fm);
                }
            }

        }

    }


    /**
     * 组项中添加或者删除成员的状态
     *
     * @param model
     * @param isSelect
     */

    public void setItemSelectState(FriendModel model, boolean isSelect) {


        // Null is ignored; otherwise the call goes to addToSelected or removeFromSelected.
        if (model == null) {
            return;
        }
        if (isSelect) {
            addToSelected(model);
        } else {
            removeFromSelected(model);
        }
    }


    public void addToSelected(FriendModel model) {
        if (model == null) {
            return;
        }
        // Disabled friends are rejected without a redraw; there is no duplicate check here.
        if (isDisabled(model))
            return;


        mSelectedList.add(model);
        notifyDataSetChanged();
    }

    public void removeFromSelected(FriendModel model) {
        if (model == null) {
            return;
        }


        // List.remove drops only the first equal entry.
        mSelectedList.remove(model);
        notifyDataSetChanged();
    }

    public boolean isDisabled(FriendModel model) {
        // Matches on account number only.
        if (mDisableList.contains(model.getActNo())) {
            return true;
        }

        return false;
    }

    public void setDisableIDList(List<String> list) {
        // Copies the ids into the adapter's own list; nothing is redrawn here, so rows pick up the
        // change on their next bind.
        mDisableList.clear();
        mDisableList.addAll(list);
    }


    public int getChildItemSize() {
        int count = 0;
        // Counts the sub-items of every group, expanded or not and including disabled ones;
        // non-group entries are skipped, so only each group's sub-item list counts.
        for (MultiItemEntity parent : data) {
            if (parent.getItemType() == TYPE_GROUP) {
                GroupModel group = (GroupModel) parent;
                if (group.getSubItems() != null) {
                    count += group.getSubItems().size();

                }
            }
        }
        return count;
    }

    public void setOnItemClickListener(OnItemClickListener callback) {
        this.callback = callback;
    }

    /**
     * Callbacks for friend taps, for selection changes made by selectAll, and for long presses on
     * a header.
     */
    public interface OnItemClickListener {
        void onChildItemClick(FriendModel friendModel, boolean isSelect);

        void OnSelectDataChanged();

        void onItemLongClick(int position, GroupModel model);
    }
}
