/*
 * Runs a one-to-one voice call screen: the audio control reports call events as numbered messages
 * to the local handler, which shows a toast and, for most end states, calls finish and then
 * destroyActivity to reset the shared call state. judgePermission connects the handler, the audio
 * control, the model and both users and asks for the microphone, and initView uses the audio
 * control assigned there. initView then picks the outgoing-waiting, incoming-waiting or in-call
 * layout from KimParameter's media status and, on a fresh entry, sends the call request. Button
 * taps pass through an around-advice aspect that reaches handleClick via ClickClosure. If the
 * screen stops during a connected call, a notification leads back to it.
 */
package com.ixvivex.kimui.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.allefen.kimsdk.AudioControl;
import com.allefen.kimsdk.base.BaseAudioActivity;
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
import media.kim.com.allefen.util.HandlerUtils;
import media.kim.com.allefen.util.MessageUtils;
import media.kim.com.allefen.util.TimeUtil;
import media.kim.com.allefen.util.TipHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 语音通话页面
 */
public class KAudioActivity extends BaseAudioActivity implements View.OnClickListener, AudioControl.AudioTimerListener {
    public static final String TAG = "media:" + KAudioActivity.class.getSimpleName();

    // onClick 切面的连接点
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        // Builds the static description of onClick once, when the class loads; onClick reuses it
        // for every click, so the aspect sees the method signature and the argument name.
        Factory factory = new Factory("KAudioActivity.java", KAudioActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.ui.activity.KAudioActivity",
                        "android.view.View", "v", "", "void"), 312);
    }

    // 头象
    private KRadiusImageView videoRemoteImg;
    // 名称
    private TextView videoRemoteName;
    // 呼叫状态
    private TextView videoRemoteState;
    // 远程信息
    private LinearLayout audioRemoteInfoCon;
    private FrameLayout frameLayout;
    // 通话计时
    private TextView audioCallTime;
    private ImageView imgReceiveCancel;
    private ImageView imgReceiveAnswer;
    private ImageView imgInCancel; // 取消   挂断
    private ImageView imgInMute; // 静音
    private ImageView imgInHandsFree; // 免提
    private TextView tvReceiveCancel;
    private TextView tvReceiveAnswer;
    private TextView tvInCancel; // 取消   挂断
    private TextView tvInMute; // 静音
    private TextView tvInHandsFree; // 免提
    private LinearLayout llReceiveCancel;
    private LinearLayout llReceiveAnswer;
    private LinearLayout llInCancel; // 取消   挂断
    private LinearLayout llInMute; // 静音
    private LinearLayout llInHandsFree; // 免提
    private LinearLayout receiveCall;
    private LinearLayout inCall;

    /**
     * Avatars show default_avatar while loading and on error, and they are neither read from nor
     * written to Glide's disk cache.
     */
    private RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.default_avatar)
            .error(R.drawable.default_avatar)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * 本地用户信息
     */
    private User sendUser;

    /**
     * 远程用户信息
     */
    private User remoteUser;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 15:
                    // Closes without a toast, unlike the other closing cases.
                    finish();
                    destroyActivity();
                    break;
                case 18://对方拒绝
                    ToastManager.getInstance().shortToast("对方已拒绝");
                    finish();
                    destroyActivity();
                    break;
                case 19://对方取消
                    // When KimParameter reports a phone call, the cancel toast is skipped, but the
                    // screen still closes.
                    if (!KimParameter.getInstance().isPhoneCall()) {
                        ToastManager.getInstance().shortToast("对方已取消");
                    }
                    finish();
                    destroyActivity();
                    break;
                case 20://对方挂断
                    ToastManager.getInstance().shortToast("对方已挂断");
                    finish();
                    destroyActivity();
                    break;
                case 22://已接通
                    setVideoAcceptedView();
                    break;
                case 23://服务异常
                    ToastManager.getInstance().shortToast("服务异常，请稍后再试!!!");
                    // Cases 23, 24, 26 and 28 stop audio, reset the UDP link and set the type
                    // number back to 0 before closing; showNotification needs type number 1, so it
                    // will post no call notification after these.
                    audioControl.audioControlFinish();
                    audioControl.restUdp();
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 24://服务异常
                    ToastManager.getInstance().shortToast("服务异常，请稍后再试!!");
                    audioControl.audioControlFinish();
                    audioControl.restUdp();
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 26://音频初始化失败
                    ToastManager.getInstance().shortToast("音频初始化失败,无法进行通话");
                    audioControl.audioControlFinish();
                    audioControl.restUdp();
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 28://接听失败
                    ToastManager.getInstance().shortToast("接听失败");
                    audioControl.audioControlFinish();
                    audioControl.restUdp();
                    KimParameter.getInstance().setTypeNumber(0);
                    finish();
                    destroyActivity();
                    break;
                case 30://对方忙
                    ToastManager.getInstance().shortToast("对方忙");
                    finish();
                    destroyActivity();
                    break;
                case 35://对方忙
                    ToastManager.getInstance().shortToast("对方忙");
                    finish();
                    destroyActivity();
                    break;
                case 39://服务异常
                    // Resets the type number and stops audio like case 23, but it does not call
                    // restUdp.
                    KimParameter.getInstance().setTypeNumber(0);
                    ToastManager.getInstance().shortToast("服务异常，请稍后再试!");
                    audioControl.audioControlFinish();
                    finish();
                    destroyActivity();
                    break;
                case 46://已取消 or 已挂断
                    // Media status 1 is the value initView treats as an accepted call, so the
                    // toast reads hung up for a connected call and cancelled for one that was
                    // still ringing.
                    if (KimParameter.getInstance().getMediaStatus() == 1) {
                        ToastManager.getInstance().shortToast("已挂断");
                    } else {
                        ToastManager.getInstance().shortToast("已取消");
                    }
                    finish();
                    destroyActivity();
                    break;
                // Case 50 only warns; the call stays open.
                case 50:
                    // 网络不可用
                    ToastManager.getInstance().shortToast("网络不可用，请稍后重试");
                    break;
                case 51://网络异常
                    ToastManager.getInstance().shortToast("网络异常,关闭通话");
                    finish();
                    destroyActivity();
                    break;
                // Warning only; case 53 shows the same problem and also closes the call.
                case 52://音频通话质量不佳
                    ToastManager.getInstance().shortToast("音频通话质量不佳");
                    break;
                case 53://音频通话质量不佳，关闭通话
                    ToastManager.getInstance().shortToast("音频通话质量不佳,关闭通话");
                    finish();
                    destroyActivity();
                    break;
                case 62:
                    // Clears the app's notifications without changing the screen.
                    NotificationUtils.ins().cancelAll();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 权限
     */
    @Override
    public void judgePermission() {
        setmHandler(handler);
        // The current audioModel is passed in and then replaced by the model the control returns,
        // so from here on audioModel refers to the control's own model.
        audioControl = AudioControl.getInstance(handler, audioModel, audioManager);
        audioModel = audioControl.getAudioModel();
        // Arms the one-shot flag that handleClick checks and clears on the first cancel or
        // hang-up.
        audioModel.setToast(true);
        dispatcherListener = DispatcherListener.getInstance(audioModel);
        regBroad();
        // The accounts below are read only after getIntentData has processed the launch intent.
        audioControl.getIntentData(getIntent());
        String sendAccount = audioModel.getLoaclAccount();
        // Either lookup may give null; setRemoteUserInfo, getAudioIntent and showNotification then
        // fall back to account strings.
        sendUser = UserHelper.getUserLocal(sendAccount);
        remoteUser = UserHelper.getUserLocal(audioModel.getRemoteAccount());
        // Asks for the microphone without answering; a later tap on answer calls
        // showPermission(true), which answers once permission is granted.
        showPermission(false);
        setAudioView();
    }

    /**
     * 权限
     *
     * @param isAccept 授权后是否接听
     */
    private void showPermission(boolean isAccept) {
        // When the microphone is granted and isAccept is true, the call is answered; when it is
        // denied for good, a dialog offers the app settings; when it is denied otherwise, the call
        // is rejected, a local cancel message is sent and the screen closes.
        PermissionUtils.permission(PermissionConstants.MICROPHONE)
                .rationale(DialogHelper::showRationaleDialog)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // With isAccept false, a grant does nothing more; the screen waits for a
                        // button tap.
                        if (isAccept) {
                            audioControl.answerAndioReqAgree();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // A permanent denial means the system will not ask again, so the user is
                        // offered the settings screen instead.
                        if (!permissionsDeniedForever.isEmpty()) {
                            showOpenAppSettingDialog(KAudioActivity.this,
                                    KBaseApp.context.getString(com.ixvivex.kuliaobase.R.string.permission_denied_forever_message));
                        } else {
                            // 拒绝
                            audioControl.answerAndioReqReject();
                            MessageUtils.sendLocalMeg(MessageUtils.MediaMessageType.RECEIVE_MEDIA_WAIT_CANCEL);
                            finish();
                            destroyActivity();
                        }
                    }

                })
                .request();
    }

    private void showOpenAppSettingDialog(@Nullable Activity activity, String message) {
        // Shows nothing while the app is in the background, and nothing when the given or current
        // activity is not running; a null activity falls back to the current one.
        if (AppUtils.isBackground()) {
            return;
        }
        if (activity == null) activity = AppUtils.getCurrentActivity();
        if (!AppUtils.isActivityRunning(activity)) return;
        // The dialog is not cancelable, so the user must choose one of its two buttons.
        new KIMAlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.launchAppDetailsSettings();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel ends the call the same way a plain denial in showPermission does.
                        audioControl.answerAndioReqReject();
                        MessageUtils.sendLocalMeg(MessageUtils.MediaMessageType.RECEIVE_MEDIA_WAIT_CANCEL);
                        finish();
                        destroyActivity();
                    }
                })
                .setCancelable(false).create().show();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_k_audio;
    }

    @Override
    protected void onStart() {
        // Clears notifications before the screen becomes visible again, including the call
        // notification that showNotification posts when the screen stops.
        NotificationUtils.ins().cancelAll();
        super.onStart();
    }

    @Override
    public void initView() {
        audioRemoteInfoCon = (LinearLayout) findViewById(R.id.audio_remote_infoCon);

        videoRemoteImg = (KRadiusImageView) findViewById(R.id.video_remote_img);
        videoRemoteName = (TextView) findViewById(R.id.video_remote_name);
        videoRemoteState = (TextView) findViewById(R.id.video_remote_state);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        receiveCall = (LinearLayout) findViewById(R.id.receive_call);
        llReceiveCancel = (LinearLayout) findViewById(R.id.llReceiveCancel);
        imgReceiveCancel = (ImageView) findViewById(R.id.imgReceiveCancel);
        tvReceiveCancel = (TextView) findViewById(R.id.tvReceiveCancel);
        llReceiveAnswer = (LinearLayout) findViewById(R.id.llReceiveAnswer);
        imgReceiveAnswer = (ImageView) findViewById(R.id.imgReceiveAnswer);
        tvReceiveAnswer = (TextView) findViewById(R.id.tvReceiveAnswer);
        inCall = (LinearLayout) findViewById(R.id.in_call);
        llInMute = (LinearLayout) findViewById(R.id.llInMute);
        imgInMute = (ImageView) findViewById(R.id.imgInMute);
        tvInMute = (TextView) findViewById(R.id.tvInMute);
        llInCancel = (LinearLayout) findViewById(R.id.llInCancel);
        imgInCancel = (ImageView) findViewById(R.id.imgInCancel);
        tvInCancel = (TextView) findViewById(R.id.tvInCancel);
        llInHandsFree = (LinearLayout) findViewById(R.id.llInHandsFree);
        imgInHandsFree = (ImageView) findViewById(R.id.imgInHandsFree);
        tvInHandsFree = (TextView) findViewById(R.id.tvInHandsFree);


        // dealIntent runs after all views are found and before the status branch below reads the
        // model.
        audioControl.dealIntent();

        audioCallTime = (TextView) findViewById(R.id.audio_call_time);

        imgInMute.setOnClickListener(this);
        imgInCancel.setOnClickListener(this);
        imgInHandsFree.setOnClickListener(this);

        imgReceiveCancel.setOnClickListener(this);
        imgReceiveAnswer.setOnClickListener(this);

        // The global media status picks the path: 1 is an accepted call being reopened, so the
        // mute and speaker choices saved in the model are applied again; 2 is a call still
        // ringing; any other value is treated as a fresh entry that starts the call.
        if (KimParameter.getInstance().getMediaStatus() == 1) {
            audioModel.setAccepted(true);
            setVideoAcceptedView();
            // The model's saved flag decides the state: true mutes the microphone again and false
            // unmutes it, so the button label matches the model.
            if (audioModel.isMicrophoneMute()) {
                alreadyMuteCore();
            } else {
                muteCore();
            }
            if (audioModel.isSpeakerphoneOn()) {
                alreadyHandsFreeCore();
            } else {
                handsFreeCore();
            }
        } else if (KimParameter.getInstance().getMediaStatus() == 2) {
            if (audioModel.isOffer()) {
                setVideoOfferWaitingView();
            } else {
                setVideoAnswerWaitingView();
            }
        } else {
            // All three setters run, but each returns early unless its own condition holds, so
            // only one layout applies; for example, an outgoing call (offer true, accepted false)
            // gets only the waiting-for-answer layout.
            setVideoOfferWaitingView();
            setVideoAnswerWaitingView();
            setVideoAcceptedView();
            // Without a WebSocket invite, isNoSend chooses which of the two request senders runs;
            // with one, the call goes straight to the UDP server address, port and number stored
            // in the model.
            if (!audioModel.isInviteVideoByWebSocket()) {
                if (audioModel.isNoSend()) {
                    audioControl.sendAudioRequse();
                } else {
                    audioControl.sendAudioRequse1();
                }
            } else {
                audioControl.callAudio(audioModel.getUdpSrvIP(), audioModel.getUdpSrvPort()
                        , audioModel.getNumber());
            }

            // When the model says to accept, the call is answered at once, without a tap on
            // answer.
            if (audioModel.isToAccept()) {
                audioControl.answerAndioReqAgree();
            }

            // When the remote side has already accepted, this side is marked as not the offerer
            // and the stored message is passed to remoteAccept.
            if (audioModel.isAnswerAccepted()) {
                audioModel.setOffer(false);
                audioControl.remoteAccept(audioModel.getMsg());
            }
        }
        setRemoteUserInfo();
    }

    /**
     * 设置正在等待对方接受状态样式
     */
    private void setVideoOfferWaitingView() {
        if (audioModel.isAccepted()) {
            return;
        }
        if (!audioModel.isOffer()) {
            return;
        }
        // Runs only for an outgoing call that is not yet accepted; for any other call it returns
        // before playing media.
        audioControl.playMedia();
        videoRemoteState.setVisibility(View.VISIBLE);
        videoRemoteState.setText("正在等待对方接受邀请...");
        inCall.setVisibility(View.VISIBLE);
        receiveCall.setVisibility(View.GONE);
        audioCallTime.setVisibility(View.GONE);
        tvInCancel.setText("取消");
        // Sends code 35, the code this activity's handler shows as the other side busy, to the
        // audio control's handler with a 5000 ms delay.
        audioControl.audioControlHandler.sendEmptyMessageDelayed(35, 5000L);
    }

    /**
     * 通话中的样式
     */
    private void setVideoAcceptedView() {
        if (!audioModel.isAccepted()) {
            return;
        }
        // Also reached from handler case 22, but only after the model has been marked accepted.
        audioCallTime.setVisibility(View.VISIBLE);
        videoRemoteState.setVisibility(View.GONE);
        videoRemoteState.setText("");
        inCall.setVisibility(View.VISIBLE);
        receiveCall.setVisibility(View.GONE);
        audioModel.setRegUdp(true);
        tvInCancel.setText("挂断");
        // Media status 3 continues the timer from the call time saved in the model and queues code
        // 37 after 10000 ms and code 48 at once on the audio control's handler.
        if (KimParameter.getInstance().getMediaStatus() == 3) {
            audioControl.audioTime = audioModel.getCallTime();
            HandlerUtils.getInstance().sendDelayedHandler(audioControl.audioControlHandler, 37, 10000);
            HandlerUtils.getInstance().sendHandler(audioControl.audioControlHandler, 48);
        }
        // Type number 1 is what showNotification needs before it posts the call notification;
        // registering this activity as timer listener lets onRecAudioTime update the call clock.
        KimParameter.getInstance().setTypeNumber(1);
        audioControl.setAudioTimerListener(this);
    }

    /**
     * 收到邀请样式
     */
    private void setVideoAnswerWaitingView() {
        if (audioModel.isAccepted()) {
            return;
        }
        if (audioModel.isOffer()) {
            return;
        }
        videoRemoteState.setVisibility(View.VISIBLE);
        videoRemoteState.setText("邀请你进行语音通话...");
        inCall.setVisibility(View.GONE);
        receiveCall.setVisibility(View.VISIBLE);
        audioCallTime.setVisibility(View.GONE);
        // Status 4 is kept; any other status becomes 2, which initView treats as still ringing
        // when the screen reopens and which showNotification accepts.
        if (KimParameter.getInstance().getMediaStatus() != 4) {
            KimParameter.getInstance().setMediaStatus(2);
        }
    }

    /**
     * 设置 头象，昵称
     */
    private void setRemoteUserInfo() {
        // Without a local record for the remote user, the default avatar and the raw remote
        // account are shown; otherwise a non-empty mark name is shown in place of the nickname.
        if (remoteUser == null) {
            videoRemoteImg.setImageResource(R.drawable.default_avatar);
            videoRemoteName.setText(audioModel.getRemoteAccount());
        } else {
            ImuiImage.getProxy().loadAvatar(remoteUser.getAvatarUrl(), videoRemoteImg, options);
            videoRemoteName.setText(TextUtils.isEmpty(remoteUser.getMarkName()) ? remoteUser.getNickname() : remoteUser.getMarkName());
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // Each click builds a join point and hands a ClickClosure to the click aspect's around
            // advice; handleClick runs only if that advice proceeds through the closure.
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager.aspectOf().methodAroundClick(new ClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // A checked throwable from the advice is rethrown as it is, without being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Static so that ClickClosure can call it with the activity passed as thizz; joinPoint is not
     * read here.
     */
    static final void handleClick(KAudioActivity thizz, View view, JoinPoint joinPoint) {
        if (view.getId() == R.id.imgInCancel) {
            // The label tells the two states apart: setVideoOfferWaitingView sets it to 取消 while
            // waiting, and setVideoAcceptedView sets it to 挂断 once connected.
            if (thizz.tvInCancel.getText().toString().contains("取消")) {
                // isFastClick ignores rapid repeat taps, and the toast flag, armed in
                // judgePermission and cleared here, lets only the first cancel or hang-up run.
                if (!Utils.isFastClick() && thizz.audioModel.isToast()) {
                    thizz.audioModel.setToast(false);
                    thizz.audioControl.offerCancelCall();
                    ToastManager.getInstance().shortToast("已取消");
                    MessageUtils.sendLocalMeg(MessageUtils.MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL);
                    thizz.audioControl.restUdp();
                    thizz.finish();
                    thizz.destroyActivity();
                }
            } else {
                if (!Utils.isFastClick() && thizz.audioModel.isToast()) {
                    thizz.audioModel.setToast(false);
                    thizz.audioControl.hangup();
                    ToastManager.getInstance().shortToast("已挂断");
                    // The hang-up message carries the elapsed call time from the audio control.
                    MessageUtils.sendLocalMeg(MessageUtils.MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL, thizz.audioControl.audioTime);
                    thizz.audioControl.restUdp();
                    thizz.finish();
                    thizz.destroyActivity();
                }
            }
        } else if (view.getId() == R.id.imgInMute) {
            // 静音
            thizz.muteSounds();

        } else if (view.getId() == R.id.imgInHandsFree) {
            // 免提
            thizz.handsFree();

        } else if (view.getId() == R.id.imgReceiveCancel) {
            // Rejecting ignores rapid repeat taps, but unlike cancel and hang-up it does not check
            // the toast flag.
            if (!Utils.isFastClick()) {
                thizz.audioControl.answerAndioReqReject();
                MessageUtils.sendLocalMeg(MessageUtils.MediaMessageType.RECEIVE_MEDIA_WAIT_CANCEL);
                thizz.finish();
                thizz.destroyActivity();
            }
        } else if (view.getId() == R.id.imgReceiveAnswer) {
            // 接听
            thizz.showPermission(true);
        }
    }

    /**
     * 静音
     */
    public void muteSounds() {

        // Ignored until the call is accepted. The toggle reads the system microphone state, not
        // the model: if the microphone is muted now, it is unmuted.
        if (!audioModel.isAccepted()) {
            return;
        }
        if (audioManager.isMicrophoneMute()) {
            muteCore();
        } else {
            alreadyMuteCore();
        }
    }

    /**
     * Mutes the microphone and records that in the model, so initView can apply it again when the
     * screen is reopened.
     */
    private void alreadyMuteCore() {
        audioManager.setMicrophoneMute(true);
        audioModel.setMicrophoneMute(true);
        tvInMute.setText("已静音");
        imgInMute.setImageResource(R.drawable.ic_voice_mute_off);
    }

    /**
     * Unmutes the microphone and records that in the model for the same reapplication in initView.
     */
    private void muteCore() {
        audioManager.setMicrophoneMute(false);
        audioModel.setMicrophoneMute(false);
        tvInMute.setText("静音");
        imgInMute.setImageResource(R.drawable.ic_audio_mute);
    }

    /**
     * 免提
     */
    public void handsFree() {
        // Ignored until the call is accepted; the speaker state reported by AudioManager decides
        // which way it toggles.
        if (!audioModel.isAccepted()) {
            return;
        }
        if (audioManager.isSpeakerphoneOn()) {
            handsFreeCore();
        } else {
            alreadyHandsFreeCore();
        }
    }

    private void alreadyHandsFreeCore() {
        // 开启免提
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true); //打开扬声器
        audioModel.setSpeakerphoneOn(true);
        tvInHandsFree.setText("已免提");
        imgInHandsFree.setImageResource(R.drawable.ic_audio_hands_free_off);
    }

    private void handsFreeCore() {
        // 关闭免提
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false); //关闭扬声器
        audioModel.setSpeakerphoneOn(false);
        tvInHandsFree.setText("免提");
        imgInHandsFree.setImageResource(R.drawable.ic_audio_hands_free);
    }

    @Override
    protected void onStop() {
        // When the flag is false, this stop only sets it back to true and posts nothing.
        // getAudioIntent clears the flag when the gesture lock is on and not ignored, so after
        // such a notification the next stop skips one.
        if (!audioModel.isShowMediaNotifiction()) {
            audioModel.setShowMediaNotifiction(true);
        } else {
            showNotification();
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        unRegBroad();
        // Removing the timer listener stops the audio control from calling onRecAudioTime on this
        // activity once it is destroyed.
        if (audioControl != null)
            audioControl.setAudioTimerListener(null);

        super.onDestroy();
    }

    /**
     * 后台显示状态
     */
    private void showNotification() {
        // Posts only when KimParameter reports a connection, the type number is 1 (set by
        // setVideoAcceptedView, reset to 0 by the error cases) and the media status is 1, 2 or 4.
        if (!KimParameter.getInstance().isConnected()) {
            return;
        }
        if (KimParameter.getInstance().getTypeNumber() == 1) {
            if (KimParameter.getInstance().getMediaStatus() == 1 ||
                    KimParameter.getInstance().getMediaStatus() == 2 ||
                    KimParameter.getInstance().getMediaStatus() == 4) {

                // The remote user's IM id keys the notification; without a remote user record, the
                // remote account is used.
                String notifyId = remoteUser != null ? String.valueOf(remoteUser.getImUserId())
                        : KimParameter.getInstance().getRemoteAccount();
                NotificationUtils.ins().showMediaDefault(notifyId,
                        1, String.format("与 %s 正在进行音频通话", videoRemoteName.getText().toString()),
                        "点击返回通话页面",
                        getAudioIntent());

                audioControl.isOpenAudioActivity = false;
            }
        }
    }

    /**
     * 点击返回通话页面
     *
     */
    private PendingIntent getAudioIntent() {
        Intent intent = new Intent(this, KAudioActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings back the running call screen instead of starting
        // another copy on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each extra falls back to KimParameter's account when the user record is missing or its
        // number is empty.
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
        if (GestureManager.getInstance().isOpenGesture()) {
            if (!GestureManager.getInstance().getIsIgnoreGesture()) {
                audioModel.setShowMediaNotifiction(false);
            }
        }
        // A random request code keeps this PendingIntent apart from earlier ones, so
        // FLAG_UPDATE_CURRENT does not overwrite their extras.
        return PendingIntent.getActivity(this,
                new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    private void destroyActivity() {
        // Runs after finish on each closing path here: it releases the audio control, removes this
        // handler's pending messages, and resets media status to 0, so the next call enters
        // initView as a fresh entry.
        if (audioControl != null) {
            audioControl.audioControlDestroy();
        }
        TipHelper.getInstance().destroy();
        HandlerUtils.getInstance().removeBacksHander(handler);
        KimParameter.getInstance().setMediaStatus(0);
        KimParameter.getInstance().setISP2PMESSAGE(false);
        NotificationUtils.ins().cancelMedia();

    }

    /**
     * 计时
     */
    @Override
    public void onRecAudioTime(long timer) {
        // The audio control calls this with the elapsed call time only after setVideoAcceptedView
        // registers the listener; TimeUtil formats it for the call clock.
        audioCallTime.setText(TimeUtil.timeFormat(timer));
    }

    // 将受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast to T lets a checked Throwable leave onClick, which cannot declare
        // one; the RuntimeException return type only lets callers write throw.
        throw (T) throwable;
    }

}
