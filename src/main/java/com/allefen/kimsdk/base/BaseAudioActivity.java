/*
 * Sets up an audio call screen. On creation it wakes and unlocks the screen, sets the voice-call
 * volume, resets the shared KimParameter call state, posts message 43 to the AudioControl handler,
 * then routes audio to a wired headset, Bluetooth or the speaker and takes audio focus. After
 * that, HeadSetReceiver re-routes audio when a headset connects or disconnects. AudioBroad, which
 * a subclass registers through regBroad, turns in-app call signalling broadcasts into handler
 * messages and P2P session calls. Subclasses supply the layout, the view setup and the permission
 * check. onDestroy restores normal audio, while unRegBroad is left to the subclass.
 */
package com.allefen.kimsdk.base;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.allefen.kimsdk.AudioControl;
import com.allefen.kimsdk.bean.MediaModel;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kuliaobase.bluetooth.BluetoothLib;
import com.ixvivex.kuliaobase.utils.AudioManagerUtils;

import media.kim.com.allefen.jnimanager.NativeP2pManager;
import media.kim.com.allefen.listener.ResultListener;
import media.kim.com.allefen.mediacontrol.DispatcherListener;
import media.kim.com.allefen.network.CallManager;
import media.kim.com.allefen.network.NetManager;
import media.kim.com.allefen.network.P2pManager;
import media.kim.com.allefen.network.websocket.KimWebSocketBroad;
import media.kim.com.allefen.util.HandlerUtils;
import media.kim.com.allefen.util.JsonUtil;
import media.kim.com.allefen.util.TimeUtil;

public abstract class BaseAudioActivity extends AppCompatActivity {
    public static final String TAG = "media:" + BaseAudioActivity.class.getSimpleName();
    /**
     * This class never assigns this field, yet AudioBroad calls it for remote accept, talk start
     * and network changes, so a subclass sets it before calling regBroad.
     */
    protected AudioControl audioControl;
    protected AudioManager audioManager;
    private AudioBroad broad;
    /**
     * A fresh model is made in each onCreate. Both receivers read its per-call flags: offer side,
     * room id, toast guard and the user's speakerphone choice.
     */
    protected MediaModel audioModel;
    /**
     * Stored by the reciversession broadcast and read again by reciveranswersession. If the
     * answer-session broadcast arrives first, this is still null, TextUtils.isEmpty is true, and
     * openSession is skipped.
     */
    private String sessioninfo;
    protected Handler mHandler;
    protected void setmHandler(Handler handler){
        this.mHandler = handler;
    }
    protected DispatcherListener dispatcherListener;
    //耳机插拔监听（耳机 蓝牙耳机等）
    private HeadSetReceiver headSetReceiver;
    /**
     * Read by setAudioView, which the subclass calls to inflate its screen.
     */
    public abstract int getLayoutId();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        // These flags let the call screen show over the lock screen, turn the display on and keep
        // it on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        audioManager = AudioManagerUtils.getInstance().getManager();
        audioManager.setMicrophoneMute(false);
        // The voice-call stream is set two steps below its maximum; for example, a maximum of 7
        // gives a volume of 5.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        /* 音量设为最大值减2 */
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume-2, AudioManager.FLAG_PLAY_SOUND);

        // Resets the shared singleton for a new audio call. Role 0 is the starting role that
        // AudioBroad's session branches switch on, and type number 1 is what the onlinenum branch
        // requires.
        KimParameter.getInstance().setROLE(0);
        audioModel = new MediaModel();
        KimParameter.getInstance().setTypeNumber(1);
        HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 43);

        // The receivers are registered and audio is routed only after audioModel exists (created
        // above), because both switchAudioOutput and HeadSetReceiver read its speakerphone flag.
        judgePermission();
        initReceiver();
        // 切换音频输出设备
        switchAudioOutput();
        requestAudioFocus();
    }

    private void requestAudioFocus(){
        AudioManagerUtils.getInstance().requestAudioFocus();
    }

    /**
     * Undoes everything switchAudioOutput and HeadSetReceiver may have set: SCO is stopped, the
     * speaker is off, and the mode goes back to MODE_NORMAL so the device does not stay in
     * communication mode after the call.
     */
    private void releaseAudioFocus(){
        AudioManagerUtils.getInstance().releaseFocus();
        // 恢复音频输出
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);

    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so headset events are handled only
     * while this activity exists.
     */
    private void initReceiver(){
        headSetReceiver = new HeadSetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //蓝牙状态的监听
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        //有线耳机的监听
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetReceiver, intentFilter);
    }

    /**
     * Call this to switch audio routing between SPEAKER and EARPHONE/BLUETOOTH.
     */
    @SuppressLint("MissingPermission")
    private void switchAudioOutput() {
        // The wired headset wins over Bluetooth. If a device counts as connected only through A2DP
        // while the HEADSET profile is disconnected, SCO is turned off and the speaker follows
        // audioModel. If the HEADSET profile is connected, SCO is started. With nothing connected,
        // the speaker is forced on. When HEADSET is in a transitional state and A2DP is not
        // connected, no branch matches and routing stays as it was.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (isConnectedHeadset()) {
            if (audioManager.isWiredHeadsetOn()) {
                //是否插入耳机
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
            } else if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);

                if(audioModel.isSpeakerphoneOn()) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(false);
                }
            } else if (BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) ||
                    BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP)) {
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
            }
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    public abstract void initView();

    public abstract void judgePermission();


    /**
     * initView runs after setContentView so that the subclass can look up views from the inflated
     * layout.
     */
    protected void setAudioView(){
        setContentView(getLayoutId());
        initView();
    }

    /**
     * Each call creates a new AudioBroad and replaces broad, and unRegBroad unregisters only the
     * one stored last, so call this once per screen.
     */
    protected void regBroad(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.allefen.websocket.audio.offer.result");
        intentFilter.addAction("com.allefen.websocket.hang.up");
        intentFilter.addAction("com.allefen.networke.no");
        intentFilter.addAction("com.allefen.networke.change");

        intentFilter.addAction("com.allefen.websocket.offer.cancel");
        intentFilter.addAction("com.allefen.websocket.reciveranswersession");
        intentFilter.addAction("com.allefen.websocket.reciversession");
        intentFilter.addAction("com.allefen.websocket.answer.swap.init");
        intentFilter.addAction("com.allefen.websocket.receive.audio");

        intentFilter.addAction("com.allefen.websocket.recivernetwork");
        intentFilter.addAction("com.allefen.websocket.reciveranswernetwork");

        intentFilter.addAction("com.allefen.websocket.video.offer.result");

        intentFilter.addAction("com.allefen.websocket.out.room");

        intentFilter.addAction("com.allefen.websocket.noticeall.onlinenum");
        intentFilter.addAction("com.allefen.callphone");

        intentFilter.addAction("com.allefen.websocket.crowdout");
        broad = new AudioBroad();
        // Only this app sends these actions. From API 33 the receiver is registered not exported,
        // so other apps' broadcasts do not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broad, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broad,intentFilter);
        }

    }

    /**
     * broad is not cleared afterwards; Android's unregisterReceiver throws for a receiver that is
     * no longer registered, so call this once, after regBroad.
     */
    protected void unRegBroad(){
        if(broad != null) {
            unregisterReceiver(broad);
        }
    }

    /**
     * Dispatches on the action string. Most branches turn a signalling event into a numbered
     * message on the AudioControl handler. The audioModel toast flag acts as a one-shot guard, so
     * only the first terminating event of a call posts its message.
     */
    class AudioBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String ac = intent.getAction();
            // Broadcasts for other rooms are dropped. On the offer side, the event also needs
            // CallManager to report a sent message and must pass the fast-click debounce. After
            // that, media status 1 leads to message 20; otherwise the offerer posts 18 unless the
            // call was cancelled, and the answerer posts 19.
            if(ac.equals("com.allefen.websocket.out.room")) {
                String msg = intent.getStringExtra("msg");
                String roomId = JsonUtil.getStrValueByKey(msg, "roomid");
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                if(!roomId.equals(audioModel.getRoomid()))return;
                if (audioModel.isOffer()) {
                    if(!CallManager.getInstance().isSendMessage()){
                        return;
                    }
                    if (TimeUtil.isFastClick()) {
                        return;
                    }
                }

                if (KimParameter.getInstance().isConnected()) {
                    if(KimParameter.getInstance().getMediaStatus() == 1){
                        if(audioModel.isToast()) {
                            audioModel.setToast(false);
                            HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 20);
                        }
                    } else {
                        if (audioModel.isToast()) {
                            audioModel.setToast(false);
                            if (audioModel.isOffer()) {
                                if (!audioModel.isCanceCall()) {
                                    HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 18);
                                }
                            } else {
                                HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 19);
                            }
                        }
                    }
                }
            } else if(ac.equals("com.allefen.websocket.noticeall.onlinenum")){
                // Handled only for audio calls (type 1) while connected. When the count reaches 2
                // on the offer side, AudioControl is asked for the media source parameters.
                if(KimParameter.getInstance().getTypeNumber() != 1)return;
                if(!KimParameter.getInstance().isConnected())return;
                String msg = intent.getStringExtra("msg");
                int onlinenum = JsonUtil.getRecValueByType(msg, "onlinenum");
                if(onlinenum==2){
                    if(audioModel.isOffer()){
                        audioControl.getMeidaSrcParams();
                    }
                }
            } else if (ac.equals("com.allefen.websocket.audio.offer.result")){
                String msg = intent.getStringExtra("msg");
                String res_roomId = JsonUtil.getStrValueByKey(msg, "roomid");

                // A missing status gives -1, which matches no branch. isComeActivity is still set
                // for any result that belongs to this room.
                int result = intent.getIntExtra("status", -1);
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                if(!res_roomId.equals(audioModel.getRoomid()))return;
                KimWebSocketBroad.getInstance().isComeActivity = true;
                // 0 passes the raw message to remoteAccept, 1 posts 18 and 2 posts 30.
                if (result == 0) {
                    audioControl.remoteAccept(msg);
                } else if(result == 1){
                    HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 18);
                } else  if(result == 2){
                    HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 30);
                }
            } else if (ac.equals("com.allefen.websocket.answer.swap.init")){
                // Message 22 goes to the subclass's handler set through setmHandler, not to
                // AudioControl, before talking starts.
                HandlerUtils.getInstance().sendHandler(mHandler, 22);
                audioControl.startTalk();
            } else if (ac.equals("com.allefen.websocket.offer.cancel")) {
                // Posts the same message 19 that an answerer posts on out.room, guarded by the
                // same toast flag.
                if(audioModel.isToast()) {
                    audioModel.setToast(false);
                    //发送取消呼叫
                    HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 19);
                }
            } else if (ac.equals("com.allefen.websocket.hang.up")){
                if(audioModel.isToast()) {
                    audioModel.setToast(false);
                    HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 20);
                }
            } else if (ac.equals("com.allefen.websocket.reciversession")) {
                String forwaring = intent.getStringExtra("msg");
                sessioninfo = JsonUtil.getStrValueByKey(forwaring, "sessioninfo");
                // Roles 0 and 2 open the received session on the offer side and create session 1
                // on the answer side. Role 1 reverses this, so the side that creates the session
                // changes after a network switch.
                if(KimParameter.getInstance().getROLE() == 0 || KimParameter.getInstance().getROLE() == 2){
                    if(audioModel.isOffer()) {
                        //打开会话
                        if(!TextUtils.isEmpty(sessioninfo)) {
                            P2pManager.getInstance(audioModel).openSession(sessioninfo);
                        }
                    } else {
                        P2pManager.getInstance(audioModel).createSession(1);
                    }
                } else if(KimParameter.getInstance().getROLE() == 1) {
                    if (audioModel.isOffer()) {
                        P2pManager.getInstance(audioModel).createSession(1);
                    } else {
                        //打开会话
                        if(!TextUtils.isEmpty(sessioninfo)) {
                            P2pManager.getInstance(audioModel).openSession(sessioninfo);
                        }
                    }
                }
            } else if (ac.equals("com.allefen.websocket.reciveranswersession")) {
                // In each role, the side that opened a session in reciversession now enables P2P
                // messaging and transport mode 2, and the other side opens the stored session. Any
                // role other than 0 or 2 takes the else branch.
                if(KimParameter.getInstance().getROLE() == 0 || KimParameter.getInstance().getROLE() == 2){
                    if(audioModel.isOffer()) {
                        KimParameter.getInstance().setISP2PMESSAGE(true);
                        NetManager.getInstance().setTansportMode(2);
                    } else {
                        if(!TextUtils.isEmpty(sessioninfo)) {
                            P2pManager.getInstance(audioModel).openSession(sessioninfo);
                        }
                    }
                } else {
                    if (audioModel.isOffer()) {
                        if(!TextUtils.isEmpty(sessioninfo)) {
                            P2pManager.getInstance(audioModel).openSession(sessioninfo);
                        }
                    } else {
                        KimParameter.getInstance().setISP2PMESSAGE(true);
                        NetManager.getInstance().setTansportMode(2);
                    }
                }
            } else if (ac.equals("com.allefen.networke.change")) {
                // The retry counter is reset before message 63 is posted, so handling of the new
                // network starts counting from zero.
                audioControl.changeNetWorkTries = 0;
                HandlerUtils.getInstance().sendHandler(audioControl.audioControlHandler, 63);
            } else if (ac.equals("com.allefen.websocket.recivernetwork")) {
                //关闭p2p消息
                KimParameter.getInstance().setISP2PMESSAGE(false);
                // The callback ignores its status. It closes the native media session and sets the
                // role to 1 for the offerer or 2 for the answerer, which changes how the next
                // reciversession is handled.
                CallManager.getInstance().answerNetWork(audioModel.getLoaclAccount(), audioModel.getRemoteAccount(), new ResultListener() {
                    @Override
                    public void onResult(boolean status, Object reslut) {
                        NativeP2pManager.getInstance().closeMediaSession();
                        if(audioModel.isOffer()){
                            KimParameter.getInstance().setROLE(1);
                        } else {
                            KimParameter.getInstance().setROLE(2);
                        }
                    }
                });
            } else if (ac.equals("com.allefen.websocket.reciveranswernetwork")) {
                //创建p2p会话
                P2pManager.getInstance(audioModel).createSession(0);
            } else if (ac.equals("com.allefen.networke.no")) {
                // Message 36 is posted after 10*1000 = 10,000 ms.
                HandlerUtils.getInstance().sendDelayedHandler(AudioControl.getInstance().audioControlHandler, 36, 10*1000);
            } else if(ac.equals("com.allefen.callphone")){
                // Acts only while media status is 1. Clearing the toast flag first stops a later
                // hang-up or out.room broadcast from posting its own message after 46.
                if (KimParameter.getInstance().getMediaStatus() == 1) {
                    audioModel.setToast(false);
                    // 发送断开推流的消息
                    HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 46);
                }
            } else if(ac.equals("com.allefen.websocket.crowdout")){
                // Same handling as callphone: if media status is 1, the toast guard is cleared and
                // message 46 is posted.
                if (KimParameter.getInstance().getMediaStatus() == 1) {
                    audioModel.setToast(false);
                    // 发送断开推流的消息
                    HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 46);
                }
            }
        }
    }

    /**
     * Returns true for a wired headset, or when Bluetooth is supported and enabled and either the
     * HEADSET or the A2DP profile is connected. switchAudioOutput relies on this before looking at
     * individual profiles.
     */
    protected boolean isConnectedHeadset(){
        boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        if(isWiredHeadsetOn){
            return true;
        }else if(BluetoothLib.supportBluetooth()&&BluetoothLib.isBluetoothEnable()){
            BluetoothAdapter adapter =BluetoothLib.getAdapter();
            if(adapter.getProfileConnectionState(BluetoothProfile.HEADSET)==BluetoothProfile.STATE_CONNECTED||adapter.getProfileConnectionState(BluetoothProfile.A2DP)==BluetoothProfile.STATE_CONNECTED){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Menu are consumed by returning true, so these keys cannot close the call
        // screen; all other keys get the default handling.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Only the headset receiver is unregistered here; AudioBroad is unregistered by a subclass
        // through unRegBroad. Audio routing is restored before super.onDestroy.
        if (headSetReceiver != null) {
            unregisterReceiver(headSetReceiver);
        }
        releaseAudioFocus();
        super.onDestroy();
    }

    public class HeadSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A Bluetooth headset change re-runs the full routing decision, which also covers a
            // disconnect.
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                switchAudioOutput();
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                //判断有线耳机
                if (intent.hasExtra("state")) {
                    // In ACTION_HEADSET_PLUG, state 0 means unplugged and 1 means plugged in. Both
                    // cases apply the same routing: communication mode with the speaker set from
                    // the user's choice in audioModel. An intent without the state extra changes
                    // nothing.
                    if (intent.getIntExtra("state", 0) == 0) {
                        //没插入耳机
                        if(audioModel.isSpeakerphoneOn()) {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            audioManager.setSpeakerphoneOn(true);
                        } else {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            audioManager.setSpeakerphoneOn(false);
                        }
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        // 插入耳机

                        if(audioModel.isSpeakerphoneOn()) {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            audioManager.setSpeakerphoneOn(true);
                        } else {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            audioManager.setSpeakerphoneOn(false);
                        }
                    }
                }
            }
        }
    }

}
