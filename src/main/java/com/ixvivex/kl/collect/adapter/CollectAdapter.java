/*
 * Binds collected items (CollectBean) to RecyclerView rows. Each row shows the sender's name, the
 * time, an avatar and one content block picked by the item's type: text, link, image, voice, video
 * or file. Edit mode is switched on and off through notifyDataSource. In edit mode each row shows
 * a checkbox, and a row tap adds or removes the item in a selection list that callers read through
 * getSelCollectList. Taps, long presses and voice taps go to an OnItemClickListener. For voice
 * items the voice icon view is passed instead of the row. The adapter keeps the caller's list
 * itself rather than a copy, so changes to it appear after a notify call.
 */
package com.ixvivex.kl.collect.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kimui.util.ContactUtils;
import com.ixvivex.kimui.util.DensityUtils;
import com.ixvivex.kimui.widget.circle.CircleImageView;
import com.ixvivex.kl.collect.bean.CollectBean;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.ImageLoadCallback;
import com.ixvivex.kl.utils.SmileUtils;
import com.ixvivex.kl.utils.TimeUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.CollectViewHolder> {

    /**
     * Avatar load options: the default avatar is used as placeholder and error image, with disk
     * caching turned off.
     */
    private RequestOptions options;
    /**
     * Options for image thumbnails, with separate placeholder and failure drawables and no disk
     * cache. The video cover load does not use them.
     */
    private RequestOptions defaultImgOptions;
    private Context context;
    /**
     * When true, rows show checkboxes and a tap toggles selection. Long presses are then not
     * passed to the listener.
     */
    private boolean isEdit;
    private List<CollectBean> collectList;
    /**
     * Items selected in edit mode. Row checkboxes are drawn from membership in this list, and each
     * bean's select flag is kept in step with it on taps. notifyDataSource(true) clears it.
     */
    private ArrayList<CollectBean> selCollectList = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * Screen width in pixels, read once in the constructor and used to size the voice bubble.
     */
    private int screenWidth;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, CollectBean collectBean);

        void onItemLongClick(View view, int position, CollectBean collectBean);

        /**
         * Receives the voice icon view rather than the whole row, together with the current
         * adapter position.
         */
        void onItemVoiceClick(View view, int postion, CollectBean collectBean);
    }

    public CollectAdapter(Context context, List<CollectBean> collectList) {
        this.context = context;
        this.collectList = collectList;
        options = new RequestOptions()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        defaultImgOptions = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.imageloadfailure)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // Read from the application context's resources, so it keeps the width measured at
        // construction even if the screen later rotates.
        screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    @NonNull
    @Override
    public CollectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CollectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collect_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CollectViewHolder holder, int position) {
        CollectBean collectBean = collectList.get(position);
        // The contact display name is preferred and the bean's userName is the fallback when it is
        // empty. Names longer than 10 characters keep their first 10 plus "...", so a 14-character
        // name becomes 13 characters.
        String nickname = ContactUtils.displayName(collectBean.getUserId(), 1);
        if (!TextUtils.isEmpty(nickname)) {
            if (nickname.length() > 10) {
                nickname = nickname.substring(0, 10) + "...";
                holder.tvNickname.setText(nickname);
            } else {
                holder.tvNickname.setText(nickname);
            }
        } else {
            holder.tvNickname.setText(collectBean.getUserName());
        }

        String time = TimeUtils.formatCollectionTime(collectBean.getAddTime());
        holder.tvTime.setText(time);
        // No callback is passed, so a failed avatar is left to the load options' error drawable.
        ImageManager.getInstance().net()
                .setOption(options)
                .setModule("im-avatar")
                .setType("https://im.example:7443/api/fs/get/%s?fileId=%s")
                .setImageId(collectBean.getHeadPortrait())
                .load(holder.ivAvatar, null);
        // Every branch sets all five content blocks' visibility because holders are recycled. A
        // holder last bound to an image row would otherwise still show the image when rebound as
        // text.
        switch (collectBean.getType()) {
            case TEX:
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.ivImageContent.setVisibility(View.GONE);
                holder.llVoice.setVisibility(View.GONE);
                holder.flVideo.setVisibility(View.GONE);
                holder.llFile.setVisibility(View.GONE);
                // Text longer than 100 characters is cut to its first 100 plus "..." before emoji
                // spans are applied, so a 150-character note shows 103 characters.
                String bigTxt = collectBean.getBigTxt();
                if (!TextUtils.isEmpty(collectBean.getBigTxt()) && collectBean.getBigTxt().length() > 100) {
                    bigTxt = bigTxt.substring(0, 100) + "...";
                }
                SpannableString spannableString = SmileUtils.replaceEmojicon(context, bigTxt);
                holder.tvContent.setText(spannableString, TextView.BufferType.SPANNABLE);
                break;
            // Link text is shown in full, with no length cut, after emoji replacement.
            case URL:
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.ivImageContent.setVisibility(View.GONE);
                holder.llVoice.setVisibility(View.GONE);
                holder.flVideo.setVisibility(View.GONE);
                holder.llFile.setVisibility(View.GONE);
                SpannableString spannableUrl = SmileUtils.replaceEmojicon(context, collectBean.getBigTxt());
                holder.tvContent.setText(spannableUrl, TextView.BufferType.SPANNABLE);
                break;
            // The thumbnail is fetched by the content id, with the item's sourceType used as the
            // module. Expiry and error both show the failure drawable.
            case IMG:
                holder.tvContent.setVisibility(View.GONE);
                holder.ivImageContent.setVisibility(View.VISIBLE);
                holder.llVoice.setVisibility(View.GONE);
                holder.flVideo.setVisibility(View.GONE);
                holder.llFile.setVisibility(View.GONE);
                //图片加载
                ImageManager.getInstance().net()
                        .setOption(defaultImgOptions)
                        .setModule(collectBean.getSourceType())
                        .setType("https://im.example:7443/api/thumbnail/%s?fileId=%s&size=400x400")
                        .setImageId(collectBean.getContent())
                        .load(holder.ivImageContent, new ImageLoadCallback() {
                            @Override
                            public void expire(String imageId) {
                                holder.ivImageContent.setImageResource(R.drawable.imageloadfailure);
                            }

                            @Override
                            public void error(String imageId) {
                                holder.ivImageContent.setImageResource(R.drawable.imageloadfailure);
                            }
                        });
                break;
            case VOICE:
                holder.tvContent.setVisibility(View.GONE);
                holder.ivImageContent.setVisibility(View.GONE);
                holder.llVoice.setVisibility(View.VISIBLE);
                holder.flVideo.setVisibility(View.GONE);
                holder.llFile.setVisibility(View.GONE);
                // The division (screenWidth / 2) / 120 is integer division, done before
                // multiplying by the duration. On a 1080-pixel screen that gives 540 / 120 = 4, so
                // a 30-second clip adds 120 px.
                int dp = (int) ((screenWidth / 2) / 120 * (collectBean.getDuration()));
                ViewGroup.LayoutParams lp = holder.llVoice.getLayoutParams();
                // The width is 65dp converted to pixels plus the duration-based extra, capped at
                // half the screen width. With 1080 px, any result above 540 becomes 540.
                lp.width = DensityUtils.dp2px(65f) + dp;
                int maxWidth = (int) (screenWidth * 0.5);
                if (lp.width > maxWidth) {
                    lp.width = maxWidth;
                }
                holder.llVoice.setLayoutParams(lp);
                // Shows the duration followed by two apostrophes, for example 30 becomes "30''".
                holder.voiceLength.setText(String.format("%s''", collectBean.getDuration()));
                // The listener is set anew on each bind, so it always refers to the bean currently
                // shown in this holder.
                holder.llVoice.setOnClickListener(view -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemVoiceClick(holder.voiceContent, holder.getAdapterPosition(), collectBean);
                    }
                });
                break;
            case VIDEO:
                holder.tvContent.setVisibility(View.GONE);
                holder.ivImageContent.setVisibility(View.GONE);
                holder.llVoice.setVisibility(View.GONE);
                holder.flVideo.setVisibility(View.VISIBLE);
                holder.llFile.setVisibility(View.GONE);
                // No load options are set here. Expiry or error fills the cover with a gray color
                // resource.
                ImageManager.getInstance().net()
                        .setModule(collectBean.getSourceType())
                        .setType("https://im.example:7443/api/thumbnail/%s?fileId=%s&size=400x400")
                        .setImageId(collectBean.getVideoCover())
                        .load(holder.videoContent, new ImageLoadCallback() {
                            @Override
                            public void expire(String imageId) {
                                holder.videoContent.setImageResource(com.ixvivex.kimui.R.color.gray_d4);
                            }

                            @Override
                            public void error(String imageId) {
                                holder.videoContent.setImageResource(com.ixvivex.kimui.R.color.gray_d4);
                            }
                        });
                break;
            case FILE:
                holder.tvContent.setVisibility(View.GONE);
                holder.ivImageContent.setVisibility(View.GONE);
                holder.llVoice.setVisibility(View.GONE);
                holder.flVideo.setVisibility(View.GONE);
                holder.llFile.setVisibility(View.VISIBLE);
                // FileUtils.getFileName keeps only the name part of the stored path. The byte
                // count is turned into readable text by byte2FitMemorySize.
                holder.fileName.setText(FileUtils.getFileName(collectBean.getFileName()));
                holder.fileSize.setText(Utils.byte2FitMemorySize(collectBean.getSize()));
                break;

            // An unknown type hides every content block, leaving only the avatar, name and time.
            default:
                holder.tvContent.setVisibility(View.GONE);
                holder.ivImageContent.setVisibility(View.GONE);
                holder.llVoice.setVisibility(View.GONE);
                holder.flVideo.setVisibility(View.GONE);
                holder.llFile.setVisibility(View.GONE);
                break;
        }
        // The checked state comes from membership in selCollectList, not from the bean's select
        // flag.
        holder.checkBox.setChecked(selCollectList.contains(collectBean));
        holder.checkBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // In edit mode the bean's select flag chooses the branch. A selected bean is removed by
        // identity (==) through the iterator, which drops every occurrence; an unselected one is
        // appended. A full refresh then redraws all checkboxes. The listener is still called
        // afterwards, in edit mode as well.
        holder.itemView.setOnClickListener(v -> {
            if (isEdit) {
                if (collectBean.isSelect()) {
                    Iterator iterator = selCollectList.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next() == collectBean) {
                            iterator.remove();
                        }
                    }
                    collectBean.setSelect(!collectBean.isSelect());
                } else {
                    collectBean.setSelect(!collectBean.isSelect());
                    selCollectList.add(collectBean);
                }
                notifyDataSetChanged();
            }

            // Voice items pass the voice icon view and other types pass the tapped row. The type
            // is looked up at the position captured when the row was bound.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(collectList.get(position).getType() ==
                        Common.CollectType.VOICE ? holder.voiceContent : v, holder.getAdapterPosition(), collectBean);
            }

        });
        // Outside edit mode the long press is consumed once the listener runs, so no click follows
        // on release. In edit mode the listener is not called.
        holder.itemView.setOnLongClickListener(v -> {
            if (itemClickListener != null && !isEdit) {
                itemClickListener.onItemLongClick(collectList.get(position).getType() ==
                        Common.CollectType.VOICE ? holder.voiceContent : v, holder.getAdapterPosition(), collectBean);
                return true;
            }
            return false;
        });

    }

    /**
     * Returns the adapter's own list, so the caller sees later selection changes, and any change
     * the caller makes alters the checkbox state on the next bind.
     */
    public ArrayList<CollectBean> getSelCollectList() {
        return selCollectList;
    }

    /**
     * Entering edit mode clears the selection and resets every bean's select flag, so each entry
     * into edit mode starts empty. Leaving edit mode keeps the selection. Both cases redraw all
     * rows.
     */
    public void notifyDataSource(boolean isEdit) {
        this.isEdit = isEdit;
        if (this.isEdit) {
            selCollectList.clear();
            for (int i = 0; i < collectList.size(); i++) {
                collectList.get(i).setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag without refreshing, so visible rows change on their next bind.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean isEdit() {
        return isEdit;
    }

    @Override
    public int getItemCount() {
        return collectList.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Looks up every child view once when the holder is created, so binding does no view searches.
     */
    class CollectViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        CircleImageView ivAvatar;
        TextView tvNickname;
        TextView tvTime;
        TextView tvContent;
        LinearLayout llVoice;
        ImageView ivImageContent;
        ImageView voiceContent;
        TextView voiceLength;
        FrameLayout flVideo;
        ImageView videoContent;
        LinearLayout llFile;
        TextView fileName;
        TextView fileSize;

        CollectViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.check_box);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            tvTime = itemView.findViewById(R.id.tv_time);
            // The content text view id comes from the kimui library's resource class, not the
            // app's own.
            tvContent = itemView.findViewById(com.ixvivex.kimui.R.id.tv_content);
            ivImageContent = itemView.findViewById(R.id.iv_image_content);
            llVoice = itemView.findViewById(R.id.llVoice);
            voiceContent = itemView.findViewById(R.id.voice_content);
            voiceLength = itemView.findViewById(R.id.voice_length);
            flVideo = itemView.findViewById(R.id.fl_video);
            videoContent = itemView.findViewById(R.id.video_content);
            llFile = itemView.findViewById(R.id.ll_file);
            fileName = itemView.findViewById(R.id.file_name);
            fileSize = itemView.findViewById(R.id.file_size);
        }
    }
}
