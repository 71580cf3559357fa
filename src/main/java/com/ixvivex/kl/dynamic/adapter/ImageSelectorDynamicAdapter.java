/*
 * Drives an editable picture grid: it shows the chosen LocalMedia images and, while fewer than
 * selectMax are chosen, one extra add tile at the end. getItemCount and getItemViewType together
 * place that add tile at the index equal to the list size. onBindViewHolder then loads either a
 * local add icon or the picture through ImageManager's network loader under Module. Taps, long
 * taps and delete taps reach the caller through MyOnItemClickListener, with taps and deletes
 * routed through aspect-wrapped listener classes. setList, setSelectMax and setModule take effect
 * on the next refresh, while setShowDeleteIcon refreshes the grid itself.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 本adapter 表现与 {@link ImageDynamicAdapter}略有不同
 * 未选满时末尾显示添加图片项
 */
public class ImageSelectorDynamicAdapter extends RecyclerView.Adapter<ImageSelectorDynamicAdapter.ViewHolder> {
    private List<LocalMedia> mPhotos = new ArrayList<>();
    private String Module;
    private Context mContext;
    MyOnItemClickListener myOnItemClickListener;
    private boolean showDelete = false;
    /**
     * Upper limit of pictures; at or above it the add tile disappears.
     */
    private int selectMax = 9;

    /**
     * View types only change binding; both types use the same layout.
     */
    public static final int TYPE_CAMERA = 1;//添加图片项
    public static final int TYPE_PICTURE = 2;//图片类型

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * Module passed to ImageManager when loading pictures; until set it stays null.
     */
    public void setModule(String module) {
        Module = module;
    }

    /**
     * Swaps the list reference without notifying, so call notifyDataSetChanged afterwards.
     */
    public void setList(List<LocalMedia> datas) {
        this.mPhotos = datas;
    }

    public ImageSelectorDynamicAdapter(Context context, List<LocalMedia> datas) {
        mContext = context;
        mPhotos = datas;
    }

    /**
     * 判断是否为添加图片项
     */
    private boolean isShowAddItem(int position) {
        // Both branches yield the list size, so only the position right after the last picture
        // counts as the add tile.
        int size = mPhotos.size() == 0 ? 0 : mPhotos.size();
        return position == size;
    }

    @Override
    public int getItemCount() {
        // With 3 pictures and max 9 the count is 4 and position 3 is the add tile; with 9 pictures
        // the count is 9, so position 9 never exists and no add tile shows.
        if (mPhotos.size() < selectMax) {
            return mPhotos.size() + 1;
        } else {
            return mPhotos.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PICTURE;
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type is ignored here because the add tile and pictures share one layout and
        // differ only in binding.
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
        // Square tiles sized (screen width - 100dp) / 3, as in ImageDynamicAdapter.
        params.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(100)) / 3;
        holder.photo.setLayoutParams(params);

        // The add tile loads icon_add from resources and keeps its delete icon hidden.
        if (getItemViewType(i) == TYPE_CAMERA) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.icon_add);
            ImageManager.getInstance().local().setOption(options)
                    .loadDrawableId(mContext, holder.photo, R.drawable.icon_add);
            holder.delete.setVisibility(View.GONE);
        } else {
            // Picture tiles show the delete icon only while showDelete is set by
            // setShowDeleteIcon.
            if (showDelete) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
            LocalMedia media1 = mPhotos.get(i);
            String pictureType = media1.getMimeType();
            String path = "";
            // Cut-only media uses the cut path, any compressed media the compressed path,
            // otherwise the original.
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
            // Log lines only; they do not change which path is loaded.
            LogUtils.i("原图地址::" + media1.getPath());
            PictureMimeType.isPictureType(media1.getPictureType());
            if (media1.isCut()) {
                LogUtils.i("裁剪地址::" + media1.getCutPath());
            }
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // Unlike ImageDynamicAdapter, this call uses the settable Module and a full-file
            // request template, and loads without a context argument.
            ImageManager.getInstance().net().setOption(options).setModule(Module)
                    .setType("https://im.chat-service.example:7443/api/fs/get/%s?fileId=%s")
                    .setImageId(path)
                    .load(holder.photo, null);
        }
        // Long presses on any tile, the add tile included, go to MyOnItemLongClick with the
        // current position.
        holder.photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                myOnItemClickListener.MyOnItemLongClick(holder.photo, holder.getAdapterPosition());
                // Returning false leaves the long press unconsumed, so Android may still deliver a
                // click when the finger lifts.
                return false;
            }
        });

        // Fresh listeners on each bind tie them to this holder; both read the adapter position at
        // tap time.
        holder.photo.setOnClickListener(new SelectorPhotoClickListener(this, holder));
        holder.delete.setOnClickListener(new SelectorDeleteClickListener(this, holder));
    }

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
     * Redraws every tile so delete icons appear or hide at once.
     */
    public void setShowDeleteIcon(boolean showDeleteIcon) {
        showDelete = showDeleteIcon;
        notifyDataSetChanged();
    }

    /**
     * Registers all four callbacks; it must be set before any tile is tapped or long-pressed,
     * since those paths call it directly.
     */
    public void setOnItemLongClickListener(MyOnItemClickListener onItemLongClickListener) {
        myOnItemClickListener = onItemLongClickListener;
    }

    /**
     * Add-pic fires on the add tile, item on a picture, long on any tile, and delete on a
     * picture's delete icon.
     */
    public interface MyOnItemClickListener {

        void MyOnAddPicClick(ImageView view, int position);

        void MyOnItemClick(ImageView view, int position);

        void MyOnItemLongClick(ImageView view, int position);

        void MyOnItemDelteClick(ImageView view, int position);

    }
}
