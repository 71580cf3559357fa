/*
 * Shows a user or group avatar in an ImageView through the ImuiImage proxy. A blank id shows the
 * local placeholder only. Otherwise the view is cleared and a remote load starts, using the same
 * placeholder while loading and on error, with disk caching off.
 */
package com.ixvivex.kimui.util;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.proxy.ImuiImage;

public class KGlide {
   /**
    * 加载头像
    * @param context 容器
    * @param mAvatarId 头像id
    * @param mIvAvatar 头像图片
    */
   public static void loadAvatar(Context context, String mAvatarId, ImageView mIvAvatar,boolean group) {
      // The group flag picks one drawable, used both for the blank-id case and as the remote
      // load's placeholder and error image.
      final int placeholder;
      if (group){
         placeholder = R.drawable.group_icon;
      }else{
         placeholder = R.drawable.default_avatar;
      }
      // StringUtils.isEmpty is true for null or a zero-length id.
      if (StringUtils.isEmpty(mAvatarId)) {
         ImuiImage.getProxy().loadLocal(context,mIvAvatar,placeholder);
      } else {
         // Clears any image left in the view from an earlier load before the new request starts.
         mIvAvatar.setImageDrawable(null);
         if(group){
            // DiskCacheStrategy.NONE keeps Glide from reading or writing its disk cache for this
            // avatar.
            ImuiImage.getProxy().loadGroupAvatar(mAvatarId,mIvAvatar,new RequestOptions().placeholder(placeholder).error(placeholder).diskCacheStrategy(DiskCacheStrategy.NONE));
         }else{
            ImuiImage.getProxy().loadAvatar(mAvatarId,mIvAvatar,new RequestOptions().placeholder(placeholder).error(placeholder).diskCacheStrategy(DiskCacheStrategy.NONE));
         }
      }
   }

}
