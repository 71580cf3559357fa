/*
 * Shows a grid of picked LocalMedia images as square tiles, each a third of the screen width less
 * 100dp. Each bound tile picks the cut, compressed or original path and hands it to ImageManager's
 * network loader under the dynamic module. Photo taps go through PhotoClickListener, whose
 * aspect-wrapped body calls MyOnItemClick with the tile's current position. The list is held by
 * reference and setList swaps it without refreshing, so callers must notify the adapter
 * themselves. The listener must be registered before the first tap.
 */
package com.ixvivex.kl.dynamic.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.utils.LogUtils;
import com.ixvivex.ixvivex.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Package:com.ixvivex.kl.dynamic.adapter
 */
public class ImageDynamicAdapter extends RecyclerView.Adapter<ImageDynamicAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; it must be non-null because getItemCount reads its size.
     */
    private List<LocalMedia> mPhotos = new ArrayList<>();
    private Context mContext;
    /**
     * Package-visible so PhotoClickListener can reach it; set through setOnItemLongClickListener.
     */
    MyOnItemClickListener myOnItemClickListener;
    private boolean showDelete = false;

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must trigger the
     * refresh.
     */
    public void setList(List<LocalMedia> datas) {
        this.mPhotos = datas;
    }

    public ImageDynamicAdapter(Context context, List<LocalMedia> datas) {
        mContext = context;
        mPhotos = datas;
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_blinddynamic_photos, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * 为item设值
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final ViewHolder holder = viewHolder;
        int position = holder.getAdapterPosition();
        //设置宽高
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.photo.getLayoutParams();
        // 设置图片的相对于屏幕的宽高比
        params.height = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(100)) / 3;
        // Both sides use the same formula, so tiles are square: on a 1080px screen at density 3,
        // (1080 - 300) / 3 gives 260px.
        params.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(100)) / 3;
        holder.photo.setLayoutParams(params);
        if (showDelete) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        LocalMedia media1 = mPhotos.get(i);
        String pictureType = media1.getMimeType();
        String path = "";
        // Cut-only media uses the cut path; any compressed media uses the compressed path, which
        // wins over a cut; otherwise the original path is loaded.
        if (media1.isCut() && !media1.isCompressed()) {
            // 裁剪过
            path = media1.getCutPath();
        } else if (media1.isCompressed() || (media1.isCut() && media1.isCompressed())) {
            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
            path = media1.getCompressPath();
        } else {
            // 原图
            path = media1.getPath();

        }
        // Logging only: reports the compressed file size in whole kilobytes and its path.
        if (media1.isCompressed()) {
            LogUtils.i("compress image result:" + new File(media1.getCompressPath()).length() / 1024 + "k");
            LogUtils.i("压缩地址::" + media1.getCompressPath());
        }
        PictureMimeType.isPictureType(media1.getPictureType());

        if (media1.isCut()) {
            LogUtils.i("裁剪地址::" + media1.getCutPath());
        }
        // Centre-crops, shows default_image while loading and caches both source and transformed
        // images on disk.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The chosen path goes in as the image id of a thumbnail request template; the third load
        // argument is null.
        ImageManager.getInstance().net().setModule(ImageManager.MODULE_IM_DYNAMIC)
                .setType("https://im.chat-service.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setImageId(path)
                .setOption(options)
                .load(mContext, holder.photo, null);

        // A new listener is attached on every bind so it holds this holder; the position is read
        // at tap time, not here.
        holder.photo.setOnClickListener(new PhotoClickListener(this, holder));
    }

    /**
     * Holds the photo and delete icon views from item_blinddynamic_photos.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.img_blind_myphoto);
            delete = (ImageView) itemView.findViewById(R.id.img_blind_myphoto_delete);
        }
    }

    /**
     * Registers the callback used for taps, not long taps; it must be set before any photo is
     * tapped.
     */
    public void setOnItemLongClickListener(MyOnItemClickListener onItemLongClickListener) {
        myOnItemClickListener = onItemLongClickListener;
    }

    /**
     * Single callback receiving the tapped photo view and its adapter position.
     */
    public interface MyOnItemClickListener {

        void MyOnItemClick(ImageView view, int position);

    }
}
