/*
 * Binds nearby single users to cards. The name, age, height with a cm suffix, job and
 * self-description become text, and the sex code picks the gender icon and background of the age
 * label. The photo's height is set from the screen width, so two cards fit side by side. The photo
 * is loaded through ImageManager with rounded corners and a placeholder, and any previous request
 * on the view is cleared first.
 */
package com.ixvivex.kl.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.search.model.NearSinglePersonModel;
import com.ixvivex.kl.utils.RoundedCornersTransform;
import com.ixvivex.ixvivex.R;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

import java.util.List;

/**
 * Description: 附近单身人士item
 */
public class NearSinglePersonAdapter extends BaseQuickAdapter<NearSinglePersonModel, BaseViewHolder> {
    private Context context;
    private List<NearSinglePersonModel> data;

    public NearSinglePersonAdapter(Context context, int layoutResId, @Nullable List<NearSinglePersonModel> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, NearSinglePersonModel item) {
        helper.getAdapterPosition();
        TextView tv_nearby_age_and_gender = helper.getView(R.id.tv_nearby_age_and_gender);
        helper.setText(R.id.tv_nearby_nick_name, item.getUserName());
        // Adding "" turns the age into text for setText.
        helper.setText(R.id.tv_nearby_age_and_gender, item.getAge() + "");
        // Height is shown with a cm suffix, for example 170 becomes "170cm".
        helper.setText(R.id.tv_nearby_hight, item.getMyselfHeight() + "cm");
        helper.setText(R.id.tv_nearby_job, item.getJob());
        helper.setText(R.id.tv_signature, item.getMyselfEvaluate());
        // Only "M" and "F" change the icon and background. Any other code leaves whatever a
        // recycled view showed before. getSex must not be null, since equals is called on it.
        if (item.getSex().equals("M")) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_man);
            // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
            // minimum width and height before it is placed to the left of the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_nearby_age_and_gender.setCompoundDrawables(drawable, null, null, null);
            tv_nearby_age_and_gender.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_near_person_item_man));
        } else if (item.getSex().equals("F")) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_woman);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_nearby_age_and_gender.setCompoundDrawables(drawable, null, null, null);
            tv_nearby_age_and_gender.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_near_person_item_woman));
        }
        ImageView ivIcon = helper.getView(R.id.img_nearby_icon);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivIcon.getLayoutParams();
        // The height is half of the screen width minus 26 pixels. On a 1080 px screen this gives
        // (1080 - 26) / 2 = 527 px, and integer division drops any half pixel.
        params.height = (ScreenUtils.getScreenWidth() - 26) / 2;
        ivIcon.setLayoutParams(params);
        // The corner radius is 13 dp converted to pixels. setNeedCorner(true, true, false, false)
        // keeps rounding on two corners and turns it off on the other two.
        RoundedCornersTransform transform = new RoundedCornersTransform(context, DensityUtil.dp2px(context, 13));
        transform.setNeedCorner(true, true, false, false);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.near_by_icon_error)
                .error(R.drawable.near_by_icon_error)
                .transform(transform);

        // Only the first photo is loaded. With a null or empty list, no load starts and the view
        // shows the placeholder.
        Glide.with(context).clear(ivIcon);
        // Clearing the old request and setting the placeholder first stops a recycled view from
        // showing another user's photo while the new load runs.
        ivIcon.setImageResource(R.drawable.near_by_icon_error);
        if (item.getPhoto()!=null){
            if (item.getPhoto().size()!=0){
                // The first photo's image url is used as the image id for the template-based
                // request, which is loaded with the rounded-corner options.
                ImageManager.getInstance()
                        .net()
                        .setModule(ImageManager.MODULE_FIND_MATE)
                        .setType("https://im.messenger.example:7443/api/thumbnail/%s?fileId=%s&size=400x400")
                        .setOption(options)
                        .setImageId( item.getPhoto().get(0).getImageUrl())
                        .load(ivIcon, null);
            }

        }


    }
}
