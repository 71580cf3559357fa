/*
 * Opens the picture selector's image gallery after storage, location and camera permissions are
 * granted, or shows a toast if they are refused. Both public entry points go through
 * checkPermission, and their selector options differ. The feedback variant pre-selects mPhotos and
 * crops in a square frame with a grid. The profile variant uses a circular crop layer with no
 * frame or grid and no pre-selection. Results come back to the activity's onActivityResult with
 * PictureConfig.CHOOSE_REQUEST.
 */
package com.ixvivex.kl.utils;

import android.app.Activity;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.picture.KIMPictureSelector;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.view.helper.DialogHelper;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 图片选择
 */

public class ImageSelector {

    /**
     * The gallery opens only from onGranted; a denial shows a toast and does nothing else.
     */
    public static void showFeedback(Activity activity, int maxSelectNum, boolean isCrop, List<LocalMedia> mPhotos) {
        checkPermission(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                innerShowFeedback(activity, maxSelectNum, isCrop, mPhotos);
            }

            @Override
            public void onDenied() {
                ToastManager.getInstance().shortToast("您拒绝了权限，将不能使用该功能！");
            }
        });
    }

    /**
     * Picks are compressed synchronously, and images under 100 KB are left uncompressed. The crop
     * options at 1:1 take effect only when isCrop is true.
     */
    private static void innerShowFeedback(Activity activity, int maxSelectNum, boolean isCrop, List<LocalMedia> mPhotos) {
        KIMPictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_my_style)
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(isCrop)// 是否裁剪
                .compress(true)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(mPhotos)// 是否传入已选图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * 编辑资料图片选择
     */
    public static void showEditInformation(Activity activity, int maxSelectNum, boolean isCrop, List<LocalMedia> mPhotos) {
        checkPermission(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                innerShowEditInformation(activity, maxSelectNum, isCrop, mPhotos);
            }

            @Override
            public void onDenied() {
                ToastManager.getInstance().shortToast("您拒绝了权限，将不能使用该功能！");
            }
        });
    }

    /**
     * Same chain as innerShowFeedback, except that the crop layer is circular, the frame and grid
     * are hidden, and no selectionMedia call is made.
     */
    private static void innerShowEditInformation(Activity activity, int maxSelectNum, boolean isCrop, List<LocalMedia> mPhotos) {
        KIMPictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_my_style)
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(isCrop)// 是否裁剪
                .compress(true)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(true)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Requests all three permission groups in one call. DialogHelper.showRationaleDialog is shown
     * when a rationale is due, and the result reaches the given callback.
     */
    private static void checkPermission(PermissionUtils.SimpleCallback callback) {
        // utilcode 1.30 names the groups "STORAGE", ...; the platform group names match no permission.
        PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.LOCATION, PermissionConstants.CAMERA)
                .rationale(DialogHelper::showRationaleDialog)
                .callback(callback)
                .request();
    }
}
