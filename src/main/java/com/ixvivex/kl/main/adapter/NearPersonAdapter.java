/*
 * Binds one row of the nearby-people list from a NearPersonModel. It sets the name, the distance
 * with two decimals and a "km" suffix, and the job. The signature line is hidden when the
 * signature is empty. The age badge gets an icon and background chosen by sex, and a
 * circle-cropped avatar is loaded through ImageManager.
 */
package com.ixvivex.kl.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.main.model.NearPersonModel;
import com.ixvivex.ixvivex.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 说明：附近人 item
 */

public class NearPersonAdapter extends BaseQuickAdapter<NearPersonModel, BaseViewHolder> {
    private Context context;
    private List<NearPersonModel> data;

    public NearPersonAdapter(Context context, int layoutResId, @Nullable List<NearPersonModel> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder holder, NearPersonModel item) {
        int position = holder.getAdapterPosition();
        ImageView imageIcon = (ImageView) holder.getView(R.id.near_image);
        TextView mTvAge = (TextView) holder.getView(R.id.age);

        holder.setText(R.id.near_name, item.getUserName());
        // The "#0.00" pattern keeps at least one integer digit and exactly two decimals: 3.1 gives
        // "3.10km" and 0.456 gives "0.46km".
        holder.setText(R.id.near_juli, new DecimalFormat("#0.00").format((item.getDistance())) + "km");

        holder.setText(R.id.tv_job, item.getJob());
        // An empty or null signature removes the line entirely, so the row does not keep a blank
        // gap.
        if(!TextUtils.isEmpty(item.getSignature())){
            holder.setText(R.id.tv_sdf, item.getSignature());
            holder.setGone(R.id.tv_sdf,true);
        }else{
            holder.setGone(R.id.tv_sdf,false);
        }
        // Appending "" makes the text a string, so it is not passed to the resource-id overload of
        // setText.
        holder.setText(R.id.age, item.getAge() + "");

        //性别处理
        if (item.getSex().equals("M")) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_man);
            // setCompoundDrawables draws using the drawable's own bounds, so without setting them
            // the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvAge.setCompoundDrawables(drawable, null, null, null);
            mTvAge.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_near_person_item_man));
        } else if (item.getSex().equals("F")) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_woman);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvAge.setCompoundDrawables(drawable, null, null, null);
            mTvAge.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_near_person_item_woman));
        }

        // default_avatar shows while the image loads and also replaces it if loading fails.
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar);

        // The avatar is requested by the head portrait id under the IM avatar module, with a
        // 200x200 thumbnail template as the type.
        ImageManager.getInstance().net().setModule(ImageManager.MODULE_IM_AVATAR).setType("https://im.example:7443/api/thumbnail/%s?fileId=%s&size=200x200").setImageId(item.getHeadPortrait()).setOption(options).load(imageIcon, null);
    }
}
