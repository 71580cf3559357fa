/*
 * Picture selector activity from the PictureSelector library that adds one behavior: before the
 * camera opens, GestureManager is told to ignore gestures; the other overrides only delegate.
 */
package com.ixvivex.kuliaobase.picture;

import android.os.Bundle;

import com.ixvivex.kuliaobase.utils.GestureManager;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;

public class KIMPictureSelectorActivity extends PictureSelectorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void startOpenCamera() {
        //忽略手势滑动
        GestureManager.getInstance().setIsIgnoreGesture(true);
        // The ignore flag is set before this call, so it is in place when the camera starts.
        super.startOpenCamera();
    }

    @Override
    public void startOpenCameraAudio() {
        super.startOpenCameraAudio();
    }

    @Override
    public void startOpenCameraVideo() {
        super.startOpenCameraVideo();
    }

    /**
     * Subscribed with MAIN thread mode; handling is left to super.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void eventBus(EventEntity obj) {
        super.eventBus(obj);
    }
}
