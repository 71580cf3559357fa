/*
 * Runs the screen for a one-to-one video call, for both the caller and the callee. It builds the
 * views, picks a waiting or in-call layout from the shared media status in KimParameter, and
 * passes button presses on to a VideoControl instance. VideoControl reports call events back
 * through the Handler as message codes, and most codes end with a toast, finish() and
 * destroyActivity(). destroyActivity tears down the control and resets the shared call status to
 * 0. Clicks pass through AspectViewClickManager and an OnClickClosure before they reach
 * onClickBody, and onStop may post a notification that reopens this activity.
 */
package com.ixvivex.kimui.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.allefen.kimsdk.VideoControl;
import com.allefen.kimsdk.base.BaseVideoActivity;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kimui.R;
import com.ixvivex.kimui.proxy.ImuiImage;
import com.ixvivex.kimui.util.NotificationUtils;
import com.ixvivex.kimui.widget.circle.KRadiusImageView;
import com.ixvivex.kuliaobase.app.KBaseApp;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.utils.AppUtils;
import com.ixvivex.kuliaobase.utils.GestureManager;
import com.ixvivex.kuliaobase.utils.Utils;
import com.ixvivex.kuliaobase.view.KIMAlertDialog;
import com.ixvivex.kuliaobase.view.helper.DialogHelper;

import java.util.List;
import java.util.Random;

import ixvivex.com.kimsdk.external.UserHelper;
import ixvivex.com.kimsdk.external.personnel.User;

import media.kim.com.allefen.mediacontrol.DispatcherListener;
import media.kim.com.allefen.mediacontrol.videocontrol.CameraSurfaceViewCallback;
import media.kim.com.allefen.mediacontrol.videocontrol.ImgsPlayerRender;
import media.kim.com.allefen.util.HandlerUtils;
import media.kim.com.allefen.util.LogUtils;
import media.kim.com.allefen.util.MessageUtils;
import media.kim.com.allefen.util.TimeUtil;
import media.kim.com.allefen.util.TipHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Besides clicks, the activity receives the call timer through onRecVideoTime and the local camera
 * parameters through getLocalVideoParams, which it needs before it can answer a call.
 */
public class KVideoActivity extends BaseVideoActivity implements View.OnClickListener, VideoControl.VideoTimerListener, CameraSurfaceViewCallback.LocalVideoInfo {
    public static final String TAG = "media:" + KVideoActivity.class.getSimpleName();
    private RelativeLayout videoFullCon;
    private SurfaceView videoSurfaceFullScreen;
    private RelativeLayout videoMinCon;
    private GLSurfaceView videoSurfaceMinScreen;
    private RelativeLayout videoRemoteInfoCon;
    private KRadiusImageView videoRemoteImg;
    private TextView videoRemoteName, videoRemoteState;

    /**
     * Glide options for the remote avatar: the default avatar shows while loading and on error,
     * and DiskCacheStrategy.NONE keeps the image out of the disk cache.
     */
    private RequestOptions options = new RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.NONE);

    private LinearLayout llInSwitchAudioTop;
    private ImageView imageInSwitchAudioTop;
    private FrameLayout frameLayout;

    private LinearLayout receiveCall;
    private LinearLayout llReceiveCancel;
    private ImageView imgReceiveCancel;
    private TextView tvReceiveCancel;
    private LinearLayout llReceiveAnswer;
    private ImageView imgReceiveAnswer;
    private TextView tvReceiveAnswer;

    private LinearLayout inCall;
    private LinearLayout llInSwitchAudio;
    private ImageView imgInSwitchAudio;
    private TextView tvInSwitchAudio;
    private LinearLayout llInCancel;
    private ImageView imgInCancel;
    private TextView tvInCancel;
    private LinearLayout llInSwitchCamera;
    private ImageView imgInSwitchCamera;
    private TextView tvInSwitchCamera;

    private TextView videoCallTime;//视频时间

    private User sendUser, remoteUser;
    /**
     * Renderer for the small GLSurfaceView. initView creates it, attaches it with draw() and hands
     * it to videoControl.dealIntent.
     */
    private ImgsPlayerRender imgsPlayerRender;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x0f:
                    finish();
                    destroyActivity();
                    break;
                case 0x1e:
                    ToastManager.getInstance().shortToast("对方忙");
                    finish();
                    destroyActivity();
                    break;
                case 0x27:
                    ToastManager.getInstance().shortToast("服务异常，请稍后再试!");
                    // The error codes 0x27, 0x17–0x1a, 0x1c and 0x22 also finish the control with
                    // videControlFinish(true) and reset the type number to 0 before closing. All
                    // except 0x27 also call restUdp.
                    videoControl.videControlFinish(true);
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 0x3e:
                    NotificationUtils.ins().cancelAll();
                    break;
                case 0x12:
                    ToastManager.getInstance().shortToast("对方已拒绝");
                    finish();
                    destroyActivity();
                    break;
                case 0x13:
                    // When isPhoneCall() is true, the peer's cancel closes the screen without a
                    // toast.
                    if (!KimParameter.getInstance().isPhoneCall()) {
                        ToastManager.getInstance().shortToast("对方已取消");
                    }
                    finish();
                    destroyActivity();
                    break;
                case 0x14:
                    ToastManager.getInstance().shortToast("对方已挂断");
                    finish();
                    destroyActivity();
                    break;
                case 0x16:
                    setVideoAcceptedView();
                    break;
                case 0x17:
                    ToastManager.getInstance().shortToast("服务异常，请稍后再试!!");
                    videoControl.videControlFinish(true);
                    videoControl.restUdp();
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 0x18:
                    ToastManager.getInstance().shortToast("服务异常，请稍后再试!!!");
                    videoControl.videControlFinish(true);
                    videoControl.restUdp();
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 0x19:
                    ToastManager.getInstance().shortToast("摄像头获取失败");
                    videoControl.videControlFinish(true);
                    videoControl.restUdp();
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 0x1a:
                    ToastManager.getInstance().shortToast("音频初始化失败,无法进行通话");
                    videoControl.videControlFinish(true);
                    videoControl.restUdp();
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 0x1b:
                    ToastManager.getInstance().shortToast("初始化参数失败");
                    // Unlike the other error codes, this one stops the talk with stopTalk(false)
                    // instead of videControlFinish(true) and does not reset UDP.
                    videoControl.stopTalk(false);
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 0x1c:
                    ToastManager.getInstance().shortToast("接听失败");
                    videoControl.videControlFinish(true);
                    videoControl.restUdp();
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 0x21:
                    reriverChange2AudioTalk();
                    break;
                case 0x22:
                    ToastManager.getInstance().shortToast("切换到语音失败");
                    videoControl.videControlFinish(true);
                    videoControl.restUdp();
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 0x23:
                    ToastManager.getInstance().shortToast("对方忙");
                    finish();
                    destroyActivity();
                    break;
                case 0x2e:
                    // Status 1 is the connected state, as in initView, so here the call only
                    // reports a hang-up. In any other status the call is still being set up, so
                    // offerCancelCall is sent before closing.
                    if (KimParameter.getInstance().getMediaStatus() == 1) {
                        ToastManager.getInstance().shortToast("已挂断");
                    } else {
                        videoControl.offerCancelCall();
                    }
                    finish();
                    destroyActivity();
                    break;
                case 0x2f:
                    ToastManager.getInstance().shortToast("已挂断");
                    finish();
                    destroyActivity();
                    break;
                case 0x32:
                    ToastManager.getInstance().shortToast("网络不可用，请稍后重试");
                    break;
                case 0x33:
                    ToastManager.getInstance().shortToast("网络异常,关闭通话");
                    finish();
                    destroyActivity();
                    break;
                case 0x34:
                    ToastManager.getInstance().shortToast("视频通话质量不佳");
                    break;
                case 0x35:
                    ToastManager.getInstance().shortToast("视频通话质量不佳,关闭通话");
                    finish();
                    destroyActivity();
                    break;

            }
        }


    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_k_video;
    }

    @Override
    public void judgePermission() {
        //设置handler
        setmHandler(handler);
        //创建VideoControl
        videoControl = VideoControl.getInstance(this, handler, mVideoModel);
        mVideoModel = videoControl.getVideoModel();
        // The toast flag acts as a one-shot guard. onClickBody checks it before cancel, hang-up,
        // reject and answer, and the cancel and hang-up paths clear it so a second tap does
        // nothing.
        mVideoModel.setToast(true);
        dispatcherListener = DispatcherListener.getInstance(mVideoModel);
        regBroad();
        videoControl.getIntentData(getIntent());
        // Either user may be null when no local record exists. setRemoteUserInfo, showNotification
        // and getAudioIntent then fall back to the plain account strings.
        sendUser = UserHelper.getUserLocal(mVideoModel.getLoaclAccount());
        remoteUser = UserHelper.getUserLocal(mVideoModel.getRemoteAccount());

        showPermission(false);
        setVideoView();
    }

    @Override
    protected void onStart() {
        // 用户返回则取消所有的通知
        NotificationUtils.ins().cancelAll();
        super.onStart();
    }

    /**
     * Asks for camera and microphone together. With isAccept true (from the answer button) and a
     * grant, it answers at once if the local video parameters are already known. Otherwise it
     * registers this activity with the AV client, and getLocalVideoParams answers once the
     * parameters arrive. A denial without "never ask again" rejects the call and closes.
     */
    private void showPermission(boolean isAccept) {
        // 权限申请
        PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.MICROPHONE)
                .rationale(DialogHelper::showRationaleDialog)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        if (isAccept) {
                            if (videoControl.localVideoInfo != null) {
                                videoControl.answerVideoReqAgree();
                            } else {
                                videoControl.getAvClient().addVideoInfo(KVideoActivity.this);
                            }
                        }

                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        if (!deniedForever.isEmpty()) {
                            // Permissions denied for good cannot be asked for again, so the user
                            // is sent to a dialog that opens app settings. Its cancel button
                            // rejects the call the same way as the branch below.
                            showOpenAppSettingDialog(KVideoActivity.this, KBaseApp.context.getString(com.ixvivex.kuliaobase.R.string.permission_denied_forever_message));
                        } else {
                            videoControl.answerVideoReqReject();
                            MessageUtils.sendLocalMeg(MessageUtils.MediaMessageType.RECEIVE_MEDIA_WAIT_CANCEL);
                            finish();
                            destroyActivity();
                        }
                    }
                })
                .request();
    }

    @Override
    public void getLocalVideoParams(int[] localVideoInfo) {
        videoControl.localVideoInfo = localVideoInfo;
        videoControl.answerVideoReqAgree();
    }

    /**
     * Shows nothing while the app is in the background or when the activity is no longer running.
     * A null activity falls back to the current one. The dialog cannot be dismissed, so the user
     * must choose. OK opens the settings page and leaves the call pending, while cancel rejects it
     * and closes.
     */
    private void showOpenAppSettingDialog(@Nullable Activity activity,
                                          String message) {
        if (AppUtils.isBackground()) {
            return;
        }
        if (activity == null) {
            activity = AppUtils.getCurrentActivity();
        }
        if (!AppUtils.isActivityRunning(activity)) return;
        new KIMAlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                videoControl.answerVideoReqReject();
                                MessageUtils.sendLocalMeg(MessageUtils.MediaMessageType.RECEIVE_MEDIA_WAIT_CANCEL);
                                finish();
                                destroyActivity();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void initView() {
        videoFullCon = findViewById(R.id.video_full_con);
        videoSurfaceFullScreen = findViewById(R.id.video_surface_fullScreen);
        videoMinCon = findViewById(R.id.video_min_con);
        videoSurfaceMinScreen = findViewById(R.id.video_surface_minScreen);
        // The renderer must exist before draw() attaches it to the GL view and before dealIntent
        // receives it below.
        imgsPlayerRender = new ImgsPlayerRender(videoSurfaceMinScreen);
        draw(videoSurfaceMinScreen, imgsPlayerRender);
        videoRemoteInfoCon = findViewById(R.id.video_remote_infoCon);
        videoRemoteImg = findViewById(R.id.video_remote_img);
        videoRemoteName = findViewById(R.id.video_remote_name);
        videoRemoteState = findViewById(R.id.video_remote_state);
        llInSwitchAudioTop = findViewById(R.id.llInSwitchAudioTop);
        imageInSwitchAudioTop = findViewById(R.id.imageInSwitchAudioTop);
        frameLayout = findViewById(R.id.frameLayout);
        receiveCall = findViewById(R.id.receive_call);
        llReceiveCancel = findViewById(R.id.llReceiveCancel);
        imgReceiveCancel = findViewById(R.id.imgReceiveCancel);
        tvReceiveCancel = findViewById(R.id.tvReceiveCancel);
        llReceiveAnswer = findViewById(R.id.llReceiveAnswer);
        imgReceiveAnswer = findViewById(R.id.imgReceiveAnswer);
        tvReceiveAnswer = findViewById(R.id.tvReceiveAnswer);
        inCall = findViewById(R.id.in_call);
        llInSwitchAudio = findViewById(R.id.llInSwitchAudio);
        imgInSwitchAudio = findViewById(R.id.imgInSwitchAudio);
        tvInSwitchAudio = findViewById(R.id.tvInSwitchAudio);
        llInCancel = findViewById(R.id.llInCancel);
        imgInCancel = findViewById(R.id.imgInCancel);
        tvInCancel = findViewById(R.id.tvInCancel);
        llInSwitchCamera = findViewById(R.id.llInSwitchCamera);
        imgInSwitchCamera = findViewById(R.id.imgInSwitchCamera);
        tvInSwitchCamera = findViewById(R.id.tvInSwitchCamera);
        videoCallTime = findViewById(R.id.video_call_time);

        //设置VideoView可移动视频窗口大小
        setMinSurfaceParams(videoMinCon);

        imgInCancel.setOnClickListener(this);
        imgReceiveCancel.setOnClickListener(this);
        imgReceiveAnswer.setOnClickListener(this);
        imgInSwitchCamera.setOnClickListener(this);
        llInSwitchAudio.setOnClickListener(this);
        imageInSwitchAudioTop.setOnClickListener(this);
        videoSurfaceMinScreen.setOnClickListener(this);
        videoSurfaceFullScreen.setOnClickListener(this);
        // The full-screen surface starts out not clickable, so only the small window reacts to
        // taps. onClickBody moves clickability between the two surfaces on every swap.
        videoSurfaceFullScreen.setClickable(false);
        if (KimParameter.getInstance().getMediaStatus() == 1) {
            mVideoModel.setAccepted(true);
            setVideoAcceptedView();
        } else if (KimParameter.getInstance().getMediaStatus() == 2) {
            if (mVideoModel.isOffer()) {
                setVideoOfferWaitingView();
            } else {
                setVideoAnswerWaitingView();
            }
        } else {
            setVideoOfferWaitingView();
            setVideoAcceptedView();
            setVideoAnswerWaitingView();
        }
        //设置intent
        videoControl.dealIntent(videoSurfaceFullScreen, videoSurfaceMinScreen, imgsPlayerRender);
        setRemoteUserInfo();
    }

    //等待对方接受请求  发起方
    private void setVideoOfferWaitingView() {
        if (mVideoModel.isAccepted()) {
            return;
        }
        if (!mVideoModel.isOffer()) {
            return;
        }
        videoControl.playMedia();
        videoRemoteState.setVisibility(View.VISIBLE);
        videoRemoteState.setText("正在等待对方接受邀请...");
        inCall.setVisibility(View.VISIBLE);
        receiveCall.setVisibility(View.GONE);
        videoCallTime.setVisibility(View.GONE);
        llInSwitchAudioTop.setVisibility(View.VISIBLE);
        llInSwitchAudio.setVisibility(View.INVISIBLE);
        llInCancel.setVisibility(View.VISIBLE);
        llInSwitchCamera.setVisibility(View.INVISIBLE);
        // The small window is disabled while waiting, so it cannot be swapped.
        // setVideoAcceptedView enables it again.
        videoSurfaceMinScreen.setEnabled(false);
        // onClickBody reads this label to tell a cancel while waiting from a hang-up in a
        // connected call, so the label text and that check must stay in step.
        tvInCancel.setText("取消");
        // Goes to the control's own handler after 5000 ms, not to this activity's handler.
        HandlerUtils.getInstance().sendDelayedHandler(videoControl.videoControlHandler, 0x23, 5000);
    }

    //双方接通 双方
    private void setVideoAcceptedView() {
        if (!mVideoModel.isAccepted()) {
            return;
        }
        videoCallTime.setVisibility(View.VISIBLE);
        videoRemoteState.setVisibility(View.GONE);
        videoRemoteState.setText("");
        inCall.setVisibility(View.VISIBLE);
        receiveCall.setVisibility(View.GONE);
        llInSwitchAudioTop.setVisibility(View.GONE);
        llInSwitchAudio.setVisibility(View.VISIBLE);
        llInCancel.setVisibility(View.VISIBLE);
        llInSwitchCamera.setVisibility(View.VISIBLE);
        // This label no longer contains the cancel text, so onClickBody takes the hang-up branch.
        tvInCancel.setText("挂断");
        videoSurfaceMinScreen.setEnabled(true);
        videoControl.setVideoTimerListener(this);
    }

    //等待自己确定接受  接收方
    private void setVideoAnswerWaitingView() {
        if (mVideoModel.isAccepted()) {
            return;
        }
        if (mVideoModel.isOffer()) {
            return;
        }

        videoRemoteState.setVisibility(View.VISIBLE);
        videoRemoteState.setText("邀请你进行视频通话...");
        inCall.setVisibility(View.GONE);
        receiveCall.setVisibility(View.VISIBLE);
        videoCallTime.setVisibility(View.GONE);
        llInSwitchAudioTop.setVisibility(View.VISIBLE);
        videoSurfaceMinScreen.setEnabled(false);
        // Records status 2 (waiting). initView reads it to choose the waiting layout again, and
        // showNotification reads it to decide whether to post a notification.
        KimParameter.getInstance().setMediaStatus(2);
    }

    private void setRemoteUserInfo() {
        // With no local user record, the raw remote account is shown as the name. Otherwise a
        // non-empty mark name wins over the nickname.
        if (remoteUser == null) {
            videoRemoteImg.setImageResource(R.drawable.default_avatar);
            videoRemoteName.setText(mVideoModel.getRemoteAccount());
        } else {
            ImuiImage.getProxy().loadAvatar(remoteUser.getAvatarUrl(), videoRemoteImg, options);
            videoRemoteName.setText(TextUtils.isEmpty(remoteUser.getMarkName()) ? remoteUser.getNickname() : remoteUser.getMarkName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The small GL surface is hidden while paused and shown on resume. The null checks cover
        // calls made before initView has bound the view.
        if (videoSurfaceMinScreen != null) {
            videoSurfaceMinScreen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        if (videoSurfaceMinScreen != null) {
            videoSurfaceMinScreen.setVisibility(View.GONE);
        }
        super.onPause();
    }

    // Routes the click through the click aspect, which then runs onClickBody
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, point};
            manager.methodAroundClick(new OnClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // onClick cannot declare checked exceptions, so rethrow passes any Throwable from the
            // aspect through unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * Built once in the static block and reused as the static part of every click's join point.
     */
    private static final JoinPoint.StaticPart onClickJoinPoint;

    static {
        Factory factory = new Factory("KVideoActivity.java", KVideoActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.ui.activity.KVideoActivity", "android.view.View", "v", "", "void"), 353);
    }

    final static void onClickBody(KVideoActivity activity, View view, JoinPoint point) {
        // Cancel while waiting and hang-up while connected both check isFastClick and the toast
        // flag. Each clears the flag before acting, so repeated taps cannot send the request
        // twice. Each then resets UDP and closes.
        if (view.getId() == R.id.imgInCancel) {
            if (activity.tvInCancel.getText().toString().contains("取消")) {
                if (!Utils.isFastClick() && activity.mVideoModel.isToast()) {
                    activity.mVideoModel.setToast(false);
                    activity.videoControl.offerCancelCall();
                    ToastManager.getInstance().shortToast("已取消");
                    MessageUtils.sendLocalMeg(MessageUtils.MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL);
                    activity.videoControl.restUdp();
                    activity.finish();
                    activity.destroyActivity();
                }
            } else {
                if (!Utils.isFastClick()) {
                    LogUtils.e(TAG, "----挂断0000" + activity.mVideoModel.isToast());
                    if (activity.mVideoModel.isToast()) {
                        activity.mVideoModel.setToast(false);
                        LogUtils.e(TAG, "----挂断1111");
                        activity.videoControl.hangup();
                        ToastManager.getInstance().shortToast("已挂断");
                        // Only the hang-up path sends the call time (videoTime) with its local
                        // message.
                        MessageUtils.sendLocalMeg(MessageUtils.MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL, activity.videoControl.videoTime);
                        activity.videoControl.restUdp();
                        activity.finish();
                        activity.destroyActivity();
                        LogUtils.e(TAG, "----挂断2222");
                    }
                }
            }
        } else if (view.getId() == R.id.imgReceiveCancel) {
            // Rejecting an incoming call uses the same guards as cancel, and sends the local
            // wait-cancel message before closing.
            if (!Utils.isFastClick() && activity.mVideoModel.isToast()) {
                activity.videoControl.answerVideoReqReject();
                MessageUtils.sendLocalMeg(MessageUtils.MediaMessageType.RECEIVE_MEDIA_WAIT_CANCEL);
                activity.finish();
                activity.destroyActivity();
            }
        } else if (view.getId() == R.id.imgReceiveAnswer) {
            if (activity.mVideoModel.isToast()) {
                // Answering goes through the permission request with isAccept true. The actual
                // answer happens in its grant callback or in getLocalVideoParams.
                activity.showPermission(true);
            }
        } else if (view.getId() == R.id.imgInSwitchCamera) {

            activity.videoControl.switchCamera();
        } else if (view.getId() == R.id.llInSwitchAudio) {

            // This button is visible only once connected, and the switch to audio is left to the
            // control.
            activity.videoControl.change2AudioTalk();
        } else if (view.getId() == R.id.imageInSwitchAudioTop) {

            // The top switch is visible while waiting. It calls the two base-class methods in this
            // order.
            activity.change2AudioCall();
            activity.changeAudioAgree();
        } else if (view.getId() == R.id.video_surface_minScreen) {
            // A tap on the small window swaps the two containers. Clickability moves to the
            // surface that is now small, and setWindow(true) records the swapped state. The
            // full-screen branch below reverses all three steps.
            activity.zoomOpera(activity.videoMinCon, activity.videoSurfaceMinScreen, activity.videoFullCon, activity.videoSurfaceFullScreen);
            activity.videoSurfaceMinScreen.setClickable(false);
            activity.videoSurfaceFullScreen.setClickable(true);
            activity.mVideoModel.setWindow(true);
        } else if (view.getId() == R.id.video_surface_fullScreen) {
            activity.zoomOpera(activity.videoFullCon, activity.videoSurfaceFullScreen, activity.videoMinCon, activity.videoSurfaceMinScreen);
            activity.videoSurfaceFullScreen.setClickable(false);
            activity.videoSurfaceMinScreen.setClickable(true);
            activity.mVideoModel.setWindow(false);
        }
    }

    @Override
    protected void onStop() {
        // When the flag is false, this stop only sets it back to true and shows no notification.
        // getAudioIntent clears the flag when gesture lock is on and not ignored, so in that case
        // the next stop is skipped.
        if (!mVideoModel.isShowMediaNotifiction()) {
            mVideoModel.setShowMediaNotifiction(true);
        } else {
            showNotification();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unRegBroad();
        if (videoControl != null)
            videoControl.setVideoTimerListener(null);
        super.onDestroy();
    }

    /**
     * Posts the return-to-call notification only while connected, with type number 2 and media
     * status 1 or 2. It also sets isOpenVideoActivity to false on the control. A media status of 3
     * is turned into 1 whatever the type number.
     */
    private void showNotification() {
        if (!KimParameter.getInstance().isConnected()) {
            return;
        }
        if (KimParameter.getInstance().getTypeNumber() == 2) {
            if (KimParameter.getInstance().getMediaStatus() == 1 || KimParameter.getInstance().getMediaStatus() == 2) {
                // The notification id comes from the remote IM user id, or from the remote account
                // when no user record exists.
                String remoteId = remoteUser != null ? String.valueOf(remoteUser.getImUserId()) : KimParameter.getInstance().getRemoteAccount();
                NotificationUtils.ins().showMediaDefault(remoteId, 1, String.format("与 %s 正在进行视频通话", videoRemoteName.getText().toString()), "点击返回视频页面", getAudioIntent());
                videoControl.isOpenVideoActivity = false;
            }
        }
        if (KimParameter.getInstance().getMediaStatus() == 3) {
            KimParameter.getInstance().setMediaStatus(1);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing KVideoActivity instead of stacking a new
     * one. The extras prefer IM user numbers and fall back to the account strings.
     */
    private PendingIntent getAudioIntent() {
        Intent intent = new Intent(this, KVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (remoteUser != null && !TextUtils.isEmpty(remoteUser.getImUserNo())) {
            intent.putExtra("remoteId", remoteUser.getImUserNo());
        } else {
            intent.putExtra("remoteId", KimParameter.getInstance().getRemoteAccount());
        }
        if (sendUser != null && !TextUtils.isEmpty(sendUser.getImUserNo())) {
            intent.putExtra("localId", sendUser.getImUserNo());
        } else {
            intent.putExtra("localId", KimParameter.getInstance().getLocalAccount());
        }
        if (GestureManager.getInstance().isOpenGesture() && !GestureManager.getInstance().getIsIgnoreGesture()) {
            mVideoModel.setShowMediaNotifiction(false);
        }
        // A random request code makes each PendingIntent separate. With a fixed code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of the last one.
        return PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Every path that ends the call calls this right after finish(). It tears down the control and
     * the tip helper, removes pending callbacks for this handler, resets the media status to 0 and
     * the P2P flag, and cancels the media notification.
     */
    public void destroyActivity() {
        if (videoControl != null) {
            videoControl.videoControlDestroy();
        }
        TipHelper.getInstance().destroy();
        HandlerUtils.getInstance().removeBacksHander(handler);
        KimParameter.getInstance().setMediaStatus(0);
        KimParameter.getInstance().setISP2PMESSAGE(false);
        NotificationUtils.ins().cancelMedia();
    }

    @Override
    public void onRecVideoTime(long time) {
        videoCallTime.setText(TimeUtil.timeFormat(time));
        mVideoModel.setCallTime(time);
    }

    // Rethrows any throwable unchanged, without wrapping checked ones
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // method never returns. Its RuntimeException return type only lets callers write "throw
        // rethrow(t)".
        throw (T) thrown;
    }
}
