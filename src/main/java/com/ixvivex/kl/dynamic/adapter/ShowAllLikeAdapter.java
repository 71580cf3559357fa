package com.ixvivex.kl.dynamic.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.dynamic.DynamicUtils;
import com.ixvivex.kl.image.ImageManager;

import java.util.List;

/**
 * 点赞的人：每行一个账号，显示好友备注/昵称与头像
 */
public class ShowAllLikeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Context context;

    public ShowAllLikeAdapter(Context context, int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, String actNo) {
        holder.setText(R.id.name, DynamicUtils.getInstance().getDynamicsName(actNo));
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);
        ImageManager.getInstance().net()
                .setModule(ImageManager.MODULE_IM_AVATAR)
                .setType("https://im.chatservice.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setImageId(DynamicUtils.getInstance().getDynamicsAvatarUrl(actNo))
                .setOption(requestOptions)
                .load(context, (ImageView) holder.getView(R.id.imgAvatar), null);
    }
}
