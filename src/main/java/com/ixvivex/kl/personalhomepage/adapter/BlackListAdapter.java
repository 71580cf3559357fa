/*
 * Shows the list of blocked users, one row per User, with a display name, an avatar and a remove
 * control. Each row takes its name from the nickname and the remark name, and loads its avatar
 * through ImageManager with default-avatar options. Taps on the remove control go to the base
 * adapter's child-click mechanism instead of being handled here.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.utils.UserUtils;
import com.ixvivex.ixvivex.R;

import java.util.List;

import ixvivex.com.kimsdk.external.personnel.User;

public class BlackListAdapter extends BaseQuickAdapter<User, BaseViewHolder> {
    private List<User> data;
    private Context context;
    private boolean isAutoUpdate;
    private RequestOptions options;

    public BlackListAdapter(Context context, int layoutResId, @Nullable List<User> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
        this.options = new RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar);
    }

    /**
     * Stores the flag and then redraws every row.
     */
    public void refreshIsAutoUpdate(boolean isAutoUpdate) {
        this.isAutoUpdate = isAutoUpdate;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, User user) {
        final int position = baseViewHolder.getAdapterPosition();

        final ImageView avatar = (ImageView) baseViewHolder.getView(R.id.imgAvatar);
        baseViewHolder.setGone(R.id.child_divider, true);
        // The shown name comes from UserUtils.getDisplayName, which is given both the nickname and
        // the remark name.
        baseViewHolder.setText(R.id.name, UserUtils.getDisplayName(user.getNickname(), user.getMarkName()));
        // A null avatar URL is replaced by an empty string before loading, so the placeholder and
        // error drawable cover the missing image.
        ImageManager.getInstance().net().setOption(options)
                .setModule(ImageManager.MODULE_IM_AVATAR)
                .setType("https://im.chat.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setImageId(user.getAvatarUrl() == null ? "" : user.getAvatarUrl())
                .load(avatar, null);
        // Registers the remove view so that taps on it reach the adapter's item-child click
        // listener together with the row position.
        baseViewHolder.addOnClickListener(R.id.removeTv);
    }

}
