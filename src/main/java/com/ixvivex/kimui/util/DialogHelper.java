package com.ixvivex.kimui.util;

import android.Manifest;

import com.blankj.utilcode.util.PermissionUtils;

public final class DialogHelper {

    private static final String[] MEDIA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private DialogHelper() {
    }

    /**
     * Explains on the current activity that calls and media need camera, microphone and storage,
     * and asks for them. Nothing shows when they are already granted.
     */
    public static void showMediaPermissionDialog() {
        if (PermissionUtils.isGranted(MEDIA_PERMISSIONS)) {
            return;
        }
        com.ixvivex.kuliaobase.view.helper.DialogHelper.showDialog("语音、视频通话和发送图片需要相机、麦克风和存储权限，请允许",
                (dialog, which) -> PermissionUtils.permission(MEDIA_PERMISSIONS).request(),
                (dialog, which) -> dialog.dismiss());
    }
}
