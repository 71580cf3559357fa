/*
 * Backs a photo picker grid: one row per selected LocalMedia, plus a trailing add tile while fewer
 * than selectMax are chosen. getItemCount and getItemViewType together define that layout.
 * onBindViewHolder fills each row with the add icon or the photo's best path, then attaches
 * listeners that forward taps to one MyOnItemClickListener.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.ixvivex.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectorAdapter extends RecyclerView.Adapter<ImageSelectorAdapter.ViewHolder> {

    private Context mContext;
    private List<LocalMedia> mPhotos = new ArrayList<>();//所选的图片
    private boolean showDelete = false;
    /**
     * Cap that hides the add tile once reached. For example, with 5, four photos give five rows,
     * and five photos give five rows with no add tile.
     */
    private int     selectMax  = 5;//最大数量
    public static final int TYPE_CAMERA  = 1;//拍照类型
    public static final int TYPE_PICTURE = 2;//图片类型

    public ImageSelectorAdapter(Context context, List<LocalMedia> photos) {
        mContext = context;
        this.mPhotos = photos;
    }

    public void setSelectMax(int max) {
        this.selectMax = max;
    }

    /**
     * Only swaps the reference, with no copy and no redraw. The caller must notify the adapter
     * afterwards.
     */
    public void setList(List<LocalMedia> list) {
        this.mPhotos = list;
    }

    private boolean isShowAddItem(int position) {
        int size = mPhotos.size() == 0 ? 0 : mPhotos.size();
        // The add tile sits at index size, just past the last photo; for example, three photos put
        // it at position 3.
        return position == size;
    }

    @Override
    public int getItemCount() {
        if (mPhotos.size() < selectMax) {
            return mPhotos.size() + 1;
        } else {
            return mPhotos.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the photo count is the add tile. When the list is full, getItemCount
        // never reaches that position.
        if (isShowAddItem(position)) {
            return this.TYPE_CAMERA;
        } else {
            return this.TYPE_PICTURE;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater mInflater;
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.item_blind_photos, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        int position = viewHolder.getAdapterPosition();
        // Decides by the bound index i. For the add tile, mPhotos.get is never reached, which
        // matters because that index would be out of range.
        int itemViewType = getItemViewType(i);
        if (itemViewType == TYPE_CAMERA) {
            ImageManager.getInstance().local().loadDrawableId(mContext, viewHolder.photo, R.drawable.icon_add);
            viewHolder.delete.setVisibility(View.GONE);
        } else {
            if (showDelete) {
                viewHolder.delete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.delete.setVisibility(View.GONE);
            }
            LocalMedia media = mPhotos.get(i);
            String mimeType = media.getMimeType();
            String path = "";
            // A media that is both cut and compressed fails this first test and takes the
            // compressed path, so compression wins over cropping.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            PictureMimeType.isPictureType(media.getPictureType());
            RequestOptions options = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            ImageManager.getInstance().local().setOption(options).loadPath(mContext, viewHolder.photo, path);
        }
        // Listeners are recreated on every bind. They read getAdapterPosition when the event
        // fires, so they report the row's current index rather than the bind-time i.
        viewHolder.photo.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                myOnItemClickListener.MyOnItemLongClick(viewHolder.photo, viewHolder.getAdapterPosition());
                // Returning false leaves the long press unconsumed, so the view still performs its
                // normal click when the press ends.
                return false;
            }
        });
        viewHolder.photo.setOnClickListener(new ImageSelectorAdapter$2(this, viewHolder));
        viewHolder.delete.setOnClickListener(new ImageSelectorAdapter$3(this, viewHolder));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;//图片
        ImageView delete;

        ViewHolder(View item) {
            super(item);
            photo = item.findViewById(R.id.img_blind_myphoto);
            delete = item.findViewById(R.id.img_blind_myphoto_delete);
        }
    }

    public void setShowDeleteIcon(boolean isShow) {
        showDelete = isShow;
        // Redraws every row, because the delete icon's visibility is set only during binding.
        notifyDataSetChanged();
    }

    /**
     * Shared target for all four callbacks. It must be set before the first tap or long press,
     * since every row listener calls it directly.
     */
    MyOnItemClickListener myOnItemClickListener;

    /**
     * Despite its name, this sets the listener for all four events, not just long clicks.
     */
    public void setOnItemLongClickListener(MyOnItemClickListener myOnItemClickListener) {
        this.myOnItemClickListener = myOnItemClickListener;
    }

    public interface MyOnItemClickListener {
        void MyOnItemLongClick(ImageView imageView, int position);

        void MyOnAddPicClick(ImageView imageView, int position);

        void MyOnItemClick(ImageView imageView, int position);

        void MyOnItemDelteClick(ImageView imageView, int position);
    }


}
