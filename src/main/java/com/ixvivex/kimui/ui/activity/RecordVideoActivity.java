/*
 * Runs a hold-to-record video screen on top of MediaUtils. Pressing pressControl starts recording
 * and a Handler loop that raises progress by 43 every 43 ms and draws it on videoProgress.
 * Releasing stops the take: it is dropped when progress is under 30, otherwise it is saved and
 * recordLayout is swapped for sendView. BackClickListener and SelectClickListener reach the
 * package-private mediaUtils, recordLayout and sendView to discard the file or return it to the
 * caller. A logout event from RxBus stops recording without saving.
 */
package com.ixvivex.kimui.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.app.KimUIFileHelper;
import com.ixvivex.kimui.event.LogutEvent;
import com.ixvivex.kimui.util.KCommonUtils;
import com.ixvivex.kimui.widget.video.MediaUtils;
import com.ixvivex.kimui.widget.video.SendView;
import com.ixvivex.kimui.widget.video.VideoProgressBar;
import com.ixvivex.kuliaobase.rxbus.RxBus;
import com.ixvivex.kuliaobase.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;

public class RecordVideoActivity extends AppCompatActivity {
    /**
     * Package-private so the send view's click listeners can use them. All three are set in
     * onCreate before those listeners are attached.
     */
    MediaUtils mediaUtils;
    RelativeLayout recordLayout;
    // 发送/取消控制层
    SendView sendView;
    private TextView pressControl;
    private VideoProgressBar videoProgress;
    // 视频录制时长计数
    private float progress;
    // 登出事件
    private boolean isLogout = false;


    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        initMediaUtils();
        findViewById(R.id.btnSwitch).setOnClickListener(v -> {
            if (mediaUtils.isRecording()) return;
            mediaUtils.switchCamera();
        });

        findViewById(R.id.btnClose).setOnClickListener(v -> finish());


        recordLayout = findViewById(R.id.recordLayout);
        pressControl = findViewById(R.id.pressControl);
        pressControl.setOnTouchListener(recordBtnTouch);
        sendView = findViewById(R.id.sendView);
        sendView.backLayout.setOnClickListener(backClick);
        sendView.selectLayout.setOnClickListener(selectClick);

        videoProgress = findViewById(R.id.videoProgress);
        videoProgress.setOnProgressEndListener(listener);
        videoProgress.setCancel(true);

        initBus();
    }


    @SuppressLint("CheckResult")
    private void initBus() {

        // Created here, not at declaration, so onDestroy checks it for null in case onCreate never
        // reached this point.
        disposable = new CompositeDisposable();
        disposable.add(RxBus.get().toObservable(LogutEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Set before stopping so the too-short toast is no longer shown. The event is
                    // observed on the main thread because stopping touches views.
                    isLogout = true;
                    stopRecordUnSave();
                }, throwable -> {
                }));
    }


    private void initMediaUtils() {
        SurfaceView surfaceView = findViewById(R.id.surfaceView);
        mediaUtils = new MediaUtils(this);
        int heightOffset = KCommonUtils.getStatusBarHeight(this) + KCommonUtils.getVirtualBarHeight(this);
        mediaUtils.setOffsetHeight(heightOffset);
        mediaUtils.setRecorderType(1);
        mediaUtils.setTargetDir(new File(KimUIFileHelper.ins().getVideoCacheDir()));
        // A timestamp plus a random UUID names the file. It is set once, so every take in this
        // activity writes the same target, which back deletes and select returns.
        mediaUtils.setTargetName(TimeUtils.getNowMills() + "_" + UUID.randomUUID() +".mp4");
        mediaUtils.setSurfaceView(surfaceView);
    }


    @Override
    protected void onResume() {
        super.onResume();
        videoProgress.setCancel(true);
    }

    // 录制按钮
    View.OnTouchListener recordBtnTouch = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN returns true. Returning false there would stop Android from
            // delivering this gesture's MOVE, UP and CANCEL events.
            boolean ret = false;
            int action = event.getAction();
            int viewId = v.getId();
            if (viewId == R.id.pressControl) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mediaUtils.record();
                        startView();
                        ret = true;
                        break;
                    case MotionEvent.ACTION_UP: // 松开事件
                        // progress grows only in steps of 43 from the Handler. So below 30 means
                        // the first tick has not run yet, or recording never started. Such a take
                        // is dropped.
                        if (progress < 30) {
                            if (!isLogout) {
                                ToastManager.getInstance().shortToast("时间太短");
                            }
                            stopRecordUnSave();
                        } else {
                            stopRecord();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture still keeps the clip, unlike a short release.
                        stopRecord();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 当手指移动的时候
                        float currentY = event.getY();
                        // With screenHeight 0, deltaY is the negated touch y, so only a drag above
                        // pressControl's top is positive. For example, y -300 gives zoom 4, y
                        // -1200 caps at 20, and y -80 gives 1 but is skipped because deltaY is
                        // under 100.
                        float screenHeight = 0;
                        float deltaY = screenHeight - currentY;
                        int zoom = 0;
                        if (deltaY >= 1000) {
                            zoom = 20;
                        } else if (deltaY <= 0) {
                            zoom = 0;
                        } else {
                            zoom = (int) (deltaY / 75);
                        }
                        boolean isMove = deltaY >= 100;
                        if (isMove) {
                            mediaUtils.setZoom(zoom);// 设置放大缩小
                        }
                        break;
                }
            }
            return ret;
        }
    };

    // 拍摄进度结束监听
    VideoProgressBar.OnProgressEndListener listener = new VideoProgressBar.OnProgressEndListener() {
        @Override
        public void onProgressEndListener() {
            mediaUtils.stopRecordSave();
            videoProgress.setCancel(true);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // 布局不受屏幕边界限制
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // 全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Discards the take, restores the button scale and resets the zoom to 0, so the next take
     * starts unzoomed.
     */
    private void stopRecordUnSave() {
        mediaUtils.stopRecordUnSave();
        stopView(false);
        mediaUtils.setZoom(0);
    }

    /**
     * Like stopRecordUnSave but keeps the file, and through stopView(true) shows sendView with its
     * back and select buttons.
     */
    private void stopRecord() {
        mediaUtils.stopRecordSave();
        stopView(true);
        mediaUtils.setZoom(0);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the progress tick. It draws the current value, then reschedules itself
            // 43 ms later with progress raised by 43, so progress roughly follows the milliseconds
            // recorded. The loop ends when mediaUtils stops reporting recording or stopView
            // removes the pending tick.
            if (msg.what == 0) {
                try {
                    videoProgress.setProgress(progress);
                    if (mediaUtils.isRecording()) {
                        progress = progress + 43;
                        sendMessageDelayed(handler.obtainMessage(0), 43);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void startView() {
        startAnim();

        progress = 0;
        // Clears any pending tick first so a new press never runs two loops, then sends the first
        // tick with no delay.
        handler.removeMessages(0);
        handler.sendMessage(handler.obtainMessage(0));
    }

    private void stopView(boolean isSave) {
        stopAnim();

        videoProgress.setCancel(true);
        progress = 0;
        handler.removeMessages(0);

        // Only a saved take hides the record controls and animates sendView in. A dropped take
        // leaves the record layout showing.
        if (isSave) {
            recordLayout.setVisibility(View.GONE);
            sendView.startAnim();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != disposable) disposable.clear();
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 动画操作
    ///////////////////////////////////////////////////////////////////////////

    private void startAnim() {
        // Over 250 ms, shrinks the record button to half size and enlarges the progress bar to 1.3
        // times. stopAnim plays the exact reverse.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(pressControl, "scaleX", 1f, 0.5f),
                ObjectAnimator.ofFloat(pressControl, "scaleY", 1f, 0.5f),
                ObjectAnimator.ofFloat(videoProgress, "scaleX", 1f, 1.3f),
                ObjectAnimator.ofFloat(videoProgress, "scaleY", 1f, 1.3f)
        );
        set.setDuration(250).start();
    }

    private void stopAnim() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(pressControl, "scaleX", 0.5f, 1f),
                ObjectAnimator.ofFloat(pressControl, "scaleY", 0.5f, 1f),
                ObjectAnimator.ofFloat(videoProgress, "scaleX", 1.3f, 1f),
                ObjectAnimator.ofFloat(videoProgress, "scaleY", 1.3f, 1f)
        );
        set.setDuration(250).start();
    }

    /**
     * Built during field initialization with this activity. They read mediaUtils and the views
     * only when clicked, after onCreate has set them.
     */
    private View.OnClickListener backClick = new BackClickListener(this);

    private View.OnClickListener selectClick = new SelectClickListener(this);

    private CompositeDisposable disposable;
}
