/*
 * Shows conversations with checkboxes so the user can choose which ones to clear. The system
 * conversation gets a local icon and a fixed title, group conversations get a group avatar, and
 * the rest get a user avatar. Selection is kept as a set of adapter positions in selectedItem.
 * setSelected and setAllSelected change that set, redraw the rows and keep the owning
 * CleanConversation's select-all checkbox in step. getSelectedItem turns the positions back into
 * conversations from the same list.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kimui.util.ContactUtils;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.personalhomepage.setting.activity.CleanConversation;
import com.ixvivex.ixvivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ixvivex.com.kimsdk.external.assistant.MsgConst;
import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.protocol.BodyInfo.ConversationType;

public class CleanStorageAdapter extends BaseQuickAdapter<KConversation, BaseViewHolder> {
    /**
     * The owning screen: it is used as the image-loading context and is told when select-all
     * should be shown checked.
     */
    private CleanConversation context;
    private RequestOptions options;
    private RequestOptions groupOptions;
    private List<KConversation> conversationList;
    /**
     * Used as a set: the keys are positions in conversationList and the value is always 1. The
     * positions stay valid only while the list keeps its order and length.
     */
    private Map<Integer, Integer> selectedItem = new HashMap<>();

    public CleanStorageAdapter(CleanConversation context, int layoutResId, @Nullable List<KConversation> data) {
        super(layoutResId, data);
        this.context = context;
        this.conversationList = data;
        // Both option sets crop images to a circle; user avatars fall back to the default avatar
        // and groups to the group icon.
        this.options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);
        this.groupOptions = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.group_icon)
                .error(R.drawable.group_icon);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, KConversation kConversation) {
        ImageView headView = baseViewHolder.getView(R.id.iv_avatar);
        CheckBox checkBox = baseViewHolder.getView(R.id.check_box);
        // The system message conversation is matched by its ID and shown with a local drawable and
        // a string resource instead of a network avatar.
        if (kConversation.getConversationId().equals(MsgConst.SYSTEM_MSG_CONVERSATION_ID)) {
            ImageManager.getInstance().local().setOption(options)
                    .loadDrawableId(baseViewHolder.itemView.getContext(), headView, R.drawable.recent_sys_message_icon);
            baseViewHolder.setText(R.id.tv_conversation_name, R.string.system_messages);
        } else {
            // conversation type 2 is a group conversation
            if (kConversation.getConversationType() == ConversationType.kGroupMsg) {
                ImageManager.getInstance().net().setOption(groupOptions)
                        .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                        .setModule(ImageManager.MODULE_IM_GROUP)
                        .setImageId(ContactUtils.avatarByGroupID(kConversation.getConversationId()))
                        .load(context, headView, null);
            } else {
                ImageManager.getInstance().net().setOption(options)
                        .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                        .setModule(ImageManager.MODULE_IM_AVATAR)
                        .setImageId(ContactUtils.avatarByUserID(kConversation.getConversationId()))
                        .load(context, headView, null);
            }
            // The name for group and user rows comes from the conversation ID together with its
            // type.
            baseViewHolder.setText(R.id.tv_conversation_name, ContactUtils.displayName(kConversation.getConversationId(),
                    kConversation.getConversationType()));
        }
        // The checkbox is set on every bind because holders are recycled, and a reused checkbox
        // would otherwise keep its old state.
        checkBox.setChecked(selectedItem.containsKey(baseViewHolder.getAdapterPosition()));
    }

    /**
     * Adds the position if it is missing and removes it if present. For example, with 3
     * conversations and positions 0 and 1 already selected, setSelected(2) makes the size 3, so
     * select-all is reported as checked.
     */
    public void setSelected(int position) {
        if (selectedItem.containsKey(position)) {
            selectedItem.remove(position);
        } else {
            selectedItem.put(position, 1);
        }
        if (selectedItem.size() == conversationList.size()) {
            context.setCheckBoxSelectAll(true);
        } else {
            context.setCheckBoxSelectAll(false);
        }
        notifyDataSetChanged();

    }

    /**
     * If all rows are selected, everything is deselected; otherwise every position from 0 to size
     * minus 1 is selected. In both cases all rows are redrawn. Unlike setSelected, this does not
     * update the screen's select-all checkbox.
     */
    public void setAllSelected() {
        if (selectedItem.size() == conversationList.size()) {
            selectedItem.clear();
            notifyDataSetChanged();
        } else {
            selectedItem.clear();
            for (int i = 0; i < conversationList.size(); i++) {
                selectedItem.put(i, 1);
            }
            notifyDataSetChanged();
        }

    }

    public int getSelectedSize() {
        return selectedItem.size();
    }

    /**
     * The list follows HashMap iteration order, which is not guaranteed to match row order.
     */
    public List<KConversation> getSelectedItem() {
        List<KConversation> selectedList = new ArrayList<>(selectedItem.size());
        Set<Map.Entry<Integer, Integer>> entries = selectedItem.entrySet();
        for (Map.Entry<Integer, Integer> entry : entries) {
            selectedList.add(conversationList.get(entry.getKey()));
        }
        return selectedList;
    }

    /**
     * Only the set is cleared; the rows are not redrawn, so checkboxes keep showing the old state
     * until the next refresh.
     */
    public void clearSelectedItem() {
        selectedItem.clear();
    }

}
