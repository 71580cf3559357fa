/*
 * Binds a list of image id strings to center-cropped pictures. Each string is passed as the image
 * id to ImageManager, which builds the thumbnail request from the module and the URL template.
 * default_image appears while loading and when the load fails.
 */
package com.ixvivex.kl.search.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.ixvivex.R;

import java.util.List;

public class MarriageDetailIconAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Context context;
    private List<String> data;

    public MarriageDetailIconAdapter(Context context, int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.getAdapterPosition();
        ImageView ivIcon = helper.getView(R.id.img_marriage_icon);

        // centerCrop fills the view and trims whatever overflows, and the placeholder and error
        // image are the same resource.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.default_image).error(R.drawable.default_image);
        // The load call receives mContext, which is the base adapter's own context field, not the
        // context field declared in this class.
        ImageManager.getInstance()
                .net().setOption(options)
                .setModule(ImageManager.MODULE_FIND_MATE)
                .setType("https://im.messenger.example:7443/api/thumbnail/%s?fileId=%s&size=400x400")
                .setImageId(item)
                .load(mContext, ivIcon, null);
    }
}
