/*
 * Runs the screen for a video call: onCreate sets up the window, voice-call volume, shared
 * KimParameter state and audio routing, and subclasses supply the layout, view setup and
 * permission checks. HeadSetReceiver moves audio between speaker, wired headset and Bluetooth SCO
 * as headsets come and go. VideoBroad, registered by regBroad, turns signalling intents into
 * messages on videoControl's handler, P2pManager session calls or role changes. Several paths
 * leave video by starting the activity from KimParameter.getGoAudioActivity with call details as
 * extras, then finishing this one. mVideoModel and the KimParameter singleton hold the call state
 * all these paths share.
 */
package com.allefen.kimsdk.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.allefen.kimsdk.AudioControl;
import com.allefen.kimsdk.VideoControl;
import com.allefen.kimsdk.bean.MediaModel;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kuliaobase.bluetooth.BluetoothLib;
import com.ixvivex.kuliaobase.utils.AppUtils;
import com.ixvivex.kuliaobase.utils.AudioManagerUtils;

import media.kim.com.allefen.jnimanager.NativeP2pManager;
import media.kim.com.allefen.listener.ResultListener;
import media.kim.com.allefen.mediacontrol.DispatcherListener;
import media.kim.com.allefen.network.CallManager;
import media.kim.com.allefen.network.NetManager;
import media.kim.com.allefen.network.P2pManager;
import media.kim.com.allefen.util.HandlerUtils;
import media.kim.com.allefen.util.JsonUtil;
import media.kim.com.allefen.util.MediaUtils;
import media.kim.com.allefen.util.TimeUtil;

/**
 *视频通话基类
 */
public abstract class BaseVideoActivity extends AppCompatActivity {

    private static final String TAG = "media:" + BaseVideoActivity.class.getSimpleName();
    /**
     * Receiver for the signalling actions; it stays null until regBroad runs, which is why
     * unRegBroad checks it before unregistering.
     */
    private VideoBroad broad;
    protected DispatcherListener dispatcherListener;
    protected MediaModel mVideoModel;
    /**
     * Starts true and is set false by the first changeAudioResponse call, so any later audio offer
     * result is ignored for the life of this activity instance.
     */
    private boolean isReturn = true;
    public abstract void initView();
    /**
     * Size and margins of the small preview window; setMinSurfaceParams records them and zoomOpera
     * reuses them. They stay 0 until setMinSurfaceParams has run.
     */
    private int minSurfaceWidth;
    private int minSurfaceHeight;
    private int topMargin;
    private int rightMargin;
    /**
     * Not assigned in this class; VideoBroad and the switch-to-audio methods use its handler and
     * methods directly, so it has to be set before those paths run.
     */
    protected VideoControl videoControl;
    /**
     * Set through setmHandler; message 62 goes to it before each switch to the audio screen, and
     * the delayed finish used in the background runs on it.
     */
    protected Handler mHandler;
    /**
     * Last sessioninfo value parsed from a reciversession broadcast. The reciveranswersession
     * branch reads it later, so it only holds a value once that earlier broadcast has arrived.
     */
    private String sessioninfo;
    protected AudioManager audioManager;
    /**
     * Created and registered by initReceiver in onCreate and unregistered in onDestroy.
     */
    private HeadSetReceiver headSetReceiver;

    protected void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏actionbar
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // Lets an incoming call screen turn the display on and show over the lock screen, and
        // keeps the screen on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Unmutes the microphone and sets the voice-call stream three steps below its maximum; for
        // example, a maximum of 7 gives volume 4.
        audioManager = AudioManagerUtils.getInstance().getManager();
        audioManager.setMicrophoneMute(false);
        int maxRingVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,maxRingVol-3, AudioManager.FLAG_PLAY_SOUND);
        // Role 0 and type number 2 are stored in the shared KimParameter; the reciversession
        // branch chooses createSession or openSession by role, and the onlinenum branch acts only
        // while the type number is 2.
        KimParameter.getInstance().setROLE(0);
        mVideoModel = new MediaModel();
        KimParameter.getInstance().setTypeNumber(2);
        HandlerUtils.getInstance().sendHandler(VideoControl.getInstance().videoControlHandler, 43);
        judgePermission();
        initReceiver();
        switchAudioOutput();
        requestAudioFocus();
    }

    /**
     * 校验权限
     */
    public abstract void judgePermission();

    private void requestAudioFocus() {
        AudioManagerUtils.getInstance().requestAudioFocus();
    }

    /**
     * Undoes what switchAudioOutput and the headset receiver set up: releases focus, stops SCO and
     * the speakerphone, and puts the mode back to normal. It is called only from onDestroy.
     */
    private void releaseAudioFocus() {
        AudioManagerUtils.getInstance().releaseFocus();
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Menu are consumed by returning true, so neither key can close or interrupt the
        // call screen; all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 耳机插拔广播
    public class HeadSetReceiver extends BroadcastReceiver {
        /**
         * Bluetooth headset connection changes rerun the full switchAudioOutput decision. Wired
         * plug events read the state extra: 0 (unplugged) turns the speaker on and 1 (plugged)
         * turns it off, both in communication mode. Other values, and plug intents without the
         * extra, change nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                switchAudioOutput();
            } else if (AudioManager.ACTION_HEADSET_PLUG.equals(action) && intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) { // 断开耳机
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(true);
                } else if (intent.getIntExtra("state", 0) == 1) { // 有线耳机
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        }
    }

    private void initReceiver() {
        headSetReceiver = new HeadSetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headSetReceiver, filter);
    }

    /**
     * 更新音频通道
     */
    private void switchAudioOutput() {
        // Chooses the audio route. With no headset, audio goes to the speaker. A wired headset
        // turns the speaker off. If the Bluetooth headset profile is anything but disconnected,
        // SCO is started once the headset or A2DP profile is fully connected. The last branch
        // covers A2DP connected while the headset profile is disconnected: SCO is stopped and the
        // speaker is used.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (isConnectedHeadset()) {
            if (audioManager.isWiredHeadsetOn()) { // 有线耳机
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
            } else
            if (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_DISCONNECTED) { // 蓝牙耳机
                if (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                        || BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.A2DP)) {
                    // SCO is started and marked on so call audio goes over the Bluetooth headset
                    // link rather than the speaker.
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(false);
                }
            } else {
                // Reached, for example, when only a media (A2DP) device is connected: call audio
                // cannot use SCO there, so it falls back to the speaker.
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(true);
            }
        } else { // 未接入耳机
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        }
    }


    /**
     * 视频通讯界面设置
     */
    protected void setVideoView() {
        // setContentView must come before initView, so the subclass can find its views in the
        // inflated layout.
        setContentView(getLayoutId());
        initView();
    }

    public abstract int getLayoutId();

    /**
     * Makes the preview a quarter of the screen in each dimension; for example, 1080x1920 pixels
     * gives 270x480. The top margin is twice the status bar height and the right margin half of
     * it. The values are also stored for zoomOpera, which must therefore be called after this
     * method.
     */
    protected void setMinSurfaceParams(final RelativeLayout localRelativeLayout) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) localRelativeLayout.getLayoutParams();
        int windowHeight = this.getResources().getDisplayMetrics().heightPixels;
        int windowWidth = this.getResources().getDisplayMetrics().widthPixels;
        int height = windowHeight / 4;
        int width = windowWidth / 4;
        lp.width = width;
        lp.height = height;
        lp.topMargin = MediaUtils.getStatusBarHeight() * 2;
        lp.rightMargin = MediaUtils.getStatusBarHeight() / 2;
        localRelativeLayout.setLayoutParams(lp);
        minSurfaceWidth = width;
        minSurfaceHeight = height;
        topMargin = MediaUtils.getStatusBarHeight() * 2;
        rightMargin = MediaUtils.getStatusBarHeight() / 2;
    }

    /**
     * Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil, with a translucent
     * format and on-top z-order so the surface can overlay other views. GLES 2 is used, and frames
     * are drawn only on requestRender. The config and client version must be set before
     * setRenderer, and the render mode after it.
     */
    protected void draw(GLSurfaceView gl_surface, GLSurfaceView.Renderer renderer) {
        gl_surface.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        gl_surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        gl_surface.setZOrderOnTop(true);
        gl_surface.setEGLContextClientVersion(2);
        gl_surface.setRenderer(renderer);
        gl_surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Makes local_layout fill its parent, centred, and moves remote_layout into the small
     * top-right window sized by setMinSurfaceParams. Both views are removed and added back at
     * indices 0 and 1, so the small window is drawn last. The local surface drops its on-top
     * z-order, while the remote surface takes on-top and media-overlay order so it shows above the
     * full-screen one.
     */
    protected void zoomOpera(final View local_layout, final SurfaceView gl_local_surface, final View remote_layout, final SurfaceView gl_remote_surface) {
        RelativeLayout.LayoutParams surLayoutParams;
        RelativeLayout.LayoutParams newSurLayoutParams;

        // The parent of local_layout must be a RelativeLayout that also holds remote_layout,
        // otherwise the cast or the re-adding fails.
        RelativeLayout mainLayout = (RelativeLayout) local_layout.getParent();
        mainLayout.removeView(remote_layout);
        mainLayout.removeView(local_layout);

        surLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        gl_local_surface.setZOrderOnTop(false);
        gl_local_surface.setZOrderMediaOverlay(false);
        gl_local_surface.getHolder().setFormat(PixelFormat.TRANSPARENT);

        local_layout.setLayoutParams(surLayoutParams);


        newSurLayoutParams = new RelativeLayout.LayoutParams(minSurfaceWidth, minSurfaceHeight);
        newSurLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        newSurLayoutParams.setMargins(0, topMargin, rightMargin, 0);
        gl_remote_surface.setZOrderOnTop(true);
        gl_remote_surface.setZOrderMediaOverlay(true);
        gl_remote_surface.getHolder().setFormat(PixelFormat.TRANSPARENT);

        remote_layout.setLayoutParams(newSurLayoutParams);
        // Index 0 puts the full-screen view at the back, and index 1 keeps the small window in
        // front of it.
        mainLayout.addView(local_layout, 0);
        mainLayout.addView(remote_layout, 1);
    }


    /**
     * 取消音视频通讯广播接收器
     */
    public void unRegBroad() {
        // Does nothing if regBroad was never called on this instance.
        if (broad != null) {
            unregisterReceiver(broad);
        }
    }

    /**
     * 注册音视频通讯广播
     */
    protected void regBroad() {
        // One filter covers the system dialog-close action plus the app's signalling actions.
        // VideoBroad handles each action in one branch of its if-else chain, and an action without
        // a branch is ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.allefen.websocket.video.offer.result");
        filter.addAction("com.allefen.websocket.hang.up");
        filter.addAction("com.allefen.networke.no");
        filter.addAction("com.allefen.networke.change");
        filter.addAction("com.allefen.websocket.offer.cancel");
        filter.addAction("com.allefen.websocket.recivernetwork");
        filter.addAction("com.allefen.websocket.reciveranswernetwork");
        filter.addAction("com.allefen.websocket.reciveranswersession");
        filter.addAction("com.allefen.websocket.reciversession");
        filter.addAction("com.allefen.websocket.audio.answer.receive");
        filter.addAction("com.allefen.websocket.audio.offer.result");
        filter.addAction("com.allefen.websocket.answer.swap.init");
        filter.addAction("com.allefen.websocket.receive.video");
        filter.addAction("com.allefen.websocket.receive.audio");
        filter.addAction("com.allefen.websocket.change2audio.talk");
        filter.addAction("com.allefen.websocket.out.room");
        filter.addAction("com.allefen.websocket.noticeall.onlinenum");
        filter.addAction("com.allefen.callphone");
        filter.addAction("com.allefen.camperssion");
        filter.addAction("com.allefen.websocket.crowdout");
        // A new receiver is created on each call, and broad keeps only the latest one.
        broad = new VideoBroad();
        // Only this app sends these actions. From API 33 the receiver is registered not exported,
        // so other apps' broadcasts do not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broad, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broad, filter);
        }
    }

    /**
     * 视频通话广播接收器
     */
    private class VideoBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string through an if-else chain, so only the first matching
            // branch runs.
            String action = intent.getAction();
            // Leaving the room counts only when msg names the current roomid. For the caller it
            // also needs CallManager to report a sent message, and it is throttled by
            // TimeUtil.isFastClick. When connected, status 1 posts 20. Otherwise the caller posts
            // 18 unless the call was cancelled, and the callee posts 19. isToast is cleared where
            // it is, so a repeated broadcast does nothing.
            if (action.equals("com.allefen.websocket.out.room")) {

                String msg = intent.getStringExtra("msg");
                if(TextUtils.isEmpty(msg)){
                    return;
                }
                String roomid = JsonUtil.getStrValueByKey(msg,"roomid");
                if(!roomid.equals(mVideoModel.getRoomid())){
                    return;
                }
                if(mVideoModel.isOffer()) {
                    if (!CallManager.getInstance().isSendMessage()) {
                        return;
                    }
                    // 短时间内只做一次处理
                    if (TimeUtil.isFastClick()) {
                        return;
                    }
                }
                if (KimParameter.getInstance().isConnected()) {
                    if (KimParameter.getInstance().getMediaStatus() == 1) { // 视频通话中
                        if (mVideoModel.isToast()) {
                            mVideoModel.setToast(false);
                            HandlerUtils.getInstance().sendHandler(videoControl.videoControlHandler, 20);
                        }
                    } else { // 未接通
                        if (mVideoModel.isToast()) {
                            if (mVideoModel.isOffer()) {
                                if(!mVideoModel.isCanceCall()){
                                    HandlerUtils.getInstance().sendHandler(videoControl.videoControlHandler, 18);
                                }
                            } else {
                                mVideoModel.setToast(false);
                                HandlerUtils.getInstance().sendHandler(videoControl.videoControlHandler, 19);
                            }
                        }
                    }
                }
            }else if(action.equals("com.allefen.websocket.noticeall.onlinenum")){

                // Acts only while the type number is 2, as set in onCreate. When the online count
                // reaches 2 and this side placed the call, it asks videoControl for the media
                // source parameters.
                if(KimParameter.getInstance().getTypeNumber() != 2){
                    return;
                }
                String msg = intent.getStringExtra("msg");
                int onlineNum = JsonUtil.getRecValueByType(msg,"onlinenum");
                if(onlineNum == 2 && mVideoModel.isOffer()){
                   videoControl.getMeidaSrcParams();
                }
            }else if (action.equals("com.allefen.websocket.video.offer.result")) {
                // Applies only to the current room. The status extra chooses the outcome: 0 passes
                // msg to remoteAccept, 1 posts 18 and 2 posts 30. A missing extra defaults to -1
                // and is ignored.
                String msg = intent.getStringExtra("msg");
                if(TextUtils.isEmpty(msg)){
                    return;
                }
                String roomid = JsonUtil.getStrValueByKey(msg,"roomid");
                if(!roomid.equals(mVideoModel.getRoomid())){
                    return;
                }
                int result = intent.getIntExtra("status", -1);
                if (result == 0) {
                    videoControl.remoteAccept(msg);
                } else if (result == 1) {
                    HandlerUtils.getInstance().sendHandler(videoControl.videoControlHandler, 18);
                } else if (result == 2) {
                    HandlerUtils.getInstance().sendHandler(videoControl.videoControlHandler, 30);
                }
            } else if (action.equals("com.allefen.websocket.answer.swap.init")) {
                // Runs only while isToast is still set; it posts 22 to the subclass handler before
                // starting the talk.
                if (mVideoModel.isToast()) {
                    mHandler.sendEmptyMessage(22);
                    videoControl.startTalk();
                }
            } else if (action.equals("com.allefen.websocket.offer.cancel")) {
                // Clearing isToast before posting means a duplicate cancel or hang-up broadcast
                // posts nothing the second time.
                if (mVideoModel.isToast()) {
                    mVideoModel.setToast(false);
                    HandlerUtils.getInstance().sendHandler(videoControl.videoControlHandler, 19);
                }
            } else if (action.equals("com.allefen.websocket.hang.up")) {
                if (mVideoModel.isToast()) {
                    mVideoModel.setToast(false);
                    HandlerUtils.getInstance().sendHandler(videoControl.videoControlHandler, 20);
                }
            } else if (action.equals("com.allefen.websocket.audio.answer.receive")) {
                // Closes this screen without a transition animation, after finishing video control
                // with false.
                BaseVideoActivity.this.overridePendingTransition(0,0);
                videoControl.videControlFinish(false);
                finish();
            } else if (action.equals("com.allefen.websocket.audio.offer.result")) {

                // Handing off goes through changeAudioResponse, whose isReturn flag lets this
                // happen only once.
                String msg = intent.getStringExtra("msg");
                changeAudioResponse(msg);
            } else if (action.equals("com.allefen.websocket.change2audio.talk")) {

                // isToast is cleared even when the status is not 1, so later hang-up or cancel
                // broadcasts will not post anything.
                mVideoModel.setToast(false);
                if (KimParameter.getInstance().getMediaStatus() == 1) {
                    videoControl.change2AudioTalk();
                }
            }else if (action.equals("com.allefen.websocket.reciversession")) {

                // Stores sessioninfo, then picks a side by role. In roles 0 and 2 the caller opens
                // the received session (when non-empty) and the callee creates session 1. In role
                // 1 the sides swap. The recivernetwork branch sets these roles, 1 for the caller
                // and 2 for the callee.
                String msg = intent.getStringExtra("msg");
                sessioninfo = JsonUtil.getStrValueByKey(msg, "sessioninfo");
                if(KimParameter.getInstance().getROLE() == 0 || KimParameter.getInstance().getROLE() == 2){
                    if(mVideoModel.isOffer()){
                        if(!TextUtils.isEmpty(sessioninfo)){
                            P2pManager.getInstance(mVideoModel).openSession(sessioninfo);
                        }
                    }else{
                        P2pManager.getInstance(mVideoModel).createSession(1);
                    }
                }else if(KimParameter.getInstance().getROLE() == 1){
                    if(mVideoModel.isOffer()){
                        P2pManager.getInstance(mVideoModel).createSession(1);
                    }else{
                        if(!TextUtils.isEmpty(sessioninfo)){
                            P2pManager.getInstance(mVideoModel).openSession(sessioninfo);
                        }
                    }
                }

            } else if (action.equals("com.allefen.websocket.reciveranswersession")) {

                // Relies on the sessioninfo saved by an earlier reciversession. In role 1 the
                // caller opens that session and the callee switches to P2P with transport mode 2.
                // In roles 0 and 2 the sides swap.
                if(KimParameter.getInstance().getROLE() != 0 && KimParameter.getInstance().getROLE() != 2){
                    if(mVideoModel.isOffer()){
                        if(!TextUtils.isEmpty(sessioninfo)){
                            P2pManager.getInstance(mVideoModel).openSession(sessioninfo);
                        }
                    }else{
                        KimParameter.getInstance().setISP2PMESSAGE(true);
                        NetManager.getInstance().setTansportMode(2);

                    }
                }else{
                    if(mVideoModel.isOffer()){
                        KimParameter.getInstance().setISP2PMESSAGE(true);
                        NetManager.getInstance().setTansportMode(2);
                    }else{
                        if(!TextUtils.isEmpty(sessioninfo)){
                            P2pManager.getInstance(mVideoModel).openSession(sessioninfo);
                        }
                    }
                }
            }
            else if (action.equals("com.allefen.networke.change")) {
                // The retry counter is reset before posting 63, so the new network starts with a
                // fresh count.
                videoControl.changeNetWorkTries = 0;
                HandlerUtils.getInstance().sendHandler(videoControl.videoControlHandler, 63);
            } else if (action.equals("com.allefen.websocket.recivernetwork")) {
                // Answers the network request through CallManager. The callback ignores its
                // arguments, closes the native media session and sets role 1 for the caller or 2
                // for the callee, which changes the branch later session broadcasts take.
                CallManager.getInstance().answerNetWork(mVideoModel.getLoaclAccount(), mVideoModel.getRemoteAccount(), new ResultListener() {
                    @Override
                    public void onResult(boolean run, Object obj) {
                        NativeP2pManager.getInstance().closeMediaSession();
                        if (mVideoModel.isOffer()) {
                            KimParameter.getInstance().setROLE(1);
                        } else {
                            KimParameter.getInstance().setROLE(2);
                        }
                    }
                });

            } else if (action.equals("com.allefen.websocket.reciveranswernetwork")) {

                // Creates a session with argument 0, where the reciversession paths use 1.
                P2pManager.getInstance(mVideoModel).createSession(0);
            } else if (action.equals("com.allefen.networke.no")) {
                // Posts 36 after a 10000 ms (10 second) delay instead of immediately.
                HandlerUtils.getInstance().sendDelayedHandler(videoControl.videoControlHandler, 36, 10000);
            } else if (action.equals("com.allefen.callphone")) {

                // Only during an active video call (status 1); isToast is cleared before posting
                // 46, so other end-of-call broadcasts do nothing afterward.
                if (KimParameter.getInstance().getMediaStatus() == 1) {
                    mVideoModel.setToast(false);
                    HandlerUtils.getInstance().sendHandler(videoControl.videoControlHandler, 46);
                }
            } else if (action.equals("com.allefen.camperssion")) {

                // Posts 47 only during an active video call, and leaves isToast unchanged.
                if (KimParameter.getInstance().getMediaStatus() == 1) {
                    HandlerUtils.getInstance().sendHandler(videoControl.videoControlHandler, 47);
                }
            }else if (action.equals("com.allefen.websocket.crowdout")) {
                // Ignored unless a video call is active; it then follows the same path as
                // callphone, clearing isToast and posting 46.
                if(KimParameter.getInstance().getMediaStatus() != 1){
                    return;
                }
                mVideoModel.setToast(false);
                HandlerUtils.getInstance().sendHandler(videoControl.videoControlHandler, 46);
            }
        }
    }

    /**
     * 转到音频通讯界面
     */
    protected void  reriverChange2AudioTalk(){
        // Runs only after at least one video frame has been counted and the call was accepted. It
        // sets status 3 and passes the current call time so the audio screen can continue the
        // timer, then resets the call time. In the background it waits 1500 ms, and if the status
        // is still 3 it posts 60 to AudioControl and stops audio before finishing. In the
        // foreground it finishes at once.
        if (KimParameter.getInstance().getVideoframenum() >= 1) {
            if(!mVideoModel.isAccepted()){
                return;
            }
            mVideoModel.setAllType(false);
            HandlerUtils.getInstance().sendHandler(mHandler,62);
            Intent audioIntent = new Intent(this, KimParameter.getInstance().getGoAudioActivity());
            // With SINGLE_TOP, an audio activity already on top gets the intent instead of a new
            // instance being created.
            audioIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            KimParameter.getInstance().setMediaStatus(3);
            audioIntent.putExtra("remoteId",mVideoModel.getRemoteAccount());
            audioIntent.putExtra("localId",mVideoModel.getLoaclAccount());
            audioIntent.putExtra("startTalkTime", mVideoModel.getCallTime());
            audioIntent.putExtra("isAccepted", true);
            audioIntent.putExtra("reuseAudioManager", true);
            startActivity(audioIntent);
            overridePendingTransition(0, 0);
            mVideoModel.setCallTime(0);
            videoControl.videControlFinish(false);
            if(AppUtils.isBackground()){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(KimParameter.getInstance().getMediaStatus() == 3){
                            HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 60);
                            videoControl.stopAudio();
                        }
                        finish();
                    }
                }, 1500);
            }else{
                finish();
            }
        }
    }

    /**
     * 视频切音频通讯
     */
    protected void change2AudioCall() {
        // Only the caller can request the switch. The ResultListener ignores its arguments; it
        // starts the audio screen in status 4 with the connection details and a start time of 0.
        // When the invite did not come over the websocket, video control is finished with true and
        // then destroyed; otherwise it is only finished with false.
        if (!mVideoModel.isOffer()) {
            return;
        }
        //发送视频转音频请求
        CallManager.getInstance().change2AudioTalk(mVideoModel.getLoaclAccount(), mVideoModel.getRemoteAccount(), new ResultListener() {
            @Override
            public void onResult(boolean run, Object obj) {
                HandlerUtils.getInstance().sendHandler(mHandler,62);
                Intent audioIntent = new Intent(BaseVideoActivity.this, KimParameter.getInstance().getGoAudioActivity());
                audioIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                KimParameter.getInstance().setMediaStatus(4);
                audioIntent.putExtra("remoteId",mVideoModel.getRemoteAccount());
                audioIntent.putExtra("localId",mVideoModel.getLoaclAccount());
                audioIntent.putExtra("isNoSend", true);
                audioIntent.putExtra("inviteVideoByWebSocket", mVideoModel.isInviteVideoByWebSocket());
                audioIntent.putExtra("udpSrvIP", mVideoModel.getUdpSrvIP());
                audioIntent.putExtra("startTalkTime", 0);
                audioIntent.putExtra("udpSrvPort", mVideoModel.getUdpSrvPort());
                audioIntent.putExtra("number", mVideoModel.getNumber());
                audioIntent.putExtra("roomid",mVideoModel.getRoomid());
                startActivity(audioIntent);
                overridePendingTransition(0, 0);
                mVideoModel.setCallTime(0);
                videoControl.videControlFinish(!mVideoModel.isInviteVideoByWebSocket());
                BaseVideoActivity.this.finish();
                if (!mVideoModel.isInviteVideoByWebSocket()) {
                    videoControl.videoControlDestroy();
                }
            }
        });
    }

    /**
     * 接通语音通讯
     */
    protected void changeAudioAgree(){
        // Only the callee accepts a switch. It sets status 3 and forwards the stored msg with
        // toAccept and isOffer false, so the audio screen can answer it. The talk time starts at 0
        // rather than carrying over.
        if (mVideoModel.isOffer()) {
            return;
        }
        HandlerUtils.getInstance().sendHandler(mHandler,62);
        Intent audioIntent = new Intent(this, KimParameter.getInstance().getGoAudioActivity());
        audioIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        KimParameter.getInstance().setMediaStatus(3);
        audioIntent.putExtra("remoteId",mVideoModel.getRemoteAccount());
        audioIntent.putExtra("localId",mVideoModel.getLoaclAccount());
        audioIntent.putExtra("isOffer", false);
        audioIntent.putExtra("toAccept", true);
        audioIntent.putExtra("startTalkTime", 0);
        audioIntent.putExtra("msg",mVideoModel.getMsg());
        startActivity(audioIntent);
        overridePendingTransition(0, 0);
        mVideoModel.setCallTime(0);
        videoControl.videControlFinish(false);
        BaseVideoActivity.this.finish();
    }
    /**
     * 转音频通话
     */
    protected void changeAudioResponse(String msg) {
        // isReturn allows one hand-off. Status 3 and the running call time are passed as in
        // reriverChange2AudioTalk, along with the answer msg. The background case also waits 1500
        // ms and posts 60 if the status is still 3, but does not call stopAudio.
        if(isReturn) {
            isReturn = false;
            HandlerUtils.getInstance().sendHandler(mHandler,62);
            Intent audioIntent = new Intent(this, KimParameter.getInstance().getGoAudioActivity());
            audioIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            KimParameter.getInstance().setMediaStatus(3);
            audioIntent.putExtra("remoteId", mVideoModel.getRemoteAccount());
            audioIntent.putExtra("localId",mVideoModel.getLoaclAccount());
            audioIntent.putExtra("startTalkTime", mVideoModel.getCallTime());
            audioIntent.putExtra("isOffer", true);
            audioIntent.putExtra("answerAccepted", true);
            audioIntent.putExtra("msg", msg);
            startActivity(audioIntent);
            overridePendingTransition(0, 0);
            videoControl.videControlFinish(false);
            mVideoModel.setCallTime(0);
            if(AppUtils.isBackground()){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (KimParameter.getInstance().getMediaStatus() == 3) {
                            HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 60);
                        }
                        finish();
                    }
                }, 1500);
            }else{
                finish();
            }
        }
    }
    /**
     * A wired headset is checked first. Bluetooth is checked only when supported and enabled, and
     * counts when the headset or A2DP profile is connected, so an audio-only A2DP device also
     * returns true.
     */
    protected boolean isConnectedHeadset() {
        if (audioManager.isWiredHeadsetOn()) {
            return true;
        }
        if (BluetoothLib.supportBluetooth() && BluetoothLib.isBluetoothEnable()) {
            BluetoothAdapter adapter = BluetoothLib.getAdapter();
            if (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                    || adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the headset receiver and resets audio routing before super.onDestroy; the
        // signalling receiver is left to unRegBroad.
        if (headSetReceiver != null) {
            unregisterReceiver(headSetReceiver);
        }
        releaseAudioFocus();
        super.onDestroy();
    }
}
