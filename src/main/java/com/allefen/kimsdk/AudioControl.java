/*
 * Drives one audio call at a time through a single shared instance, from signalling to teardown.
 * The caller first supplies a Handler, MediaModel and AudioManager through the three-argument
 * getInstance, then getIntentData (which creates avClient) and dealIntent. On the calling side,
 * getMeidaSrcParams fetches the media server over HTTP; onUdpResult stores it and
 * inviteByWebSocket starts UDP and sends the call, resending it until answered. The answering side
 * agrees once the UDP registration callback arrives. audioControlHandler runs the call clock, the
 * frame and network watchdogs and every teardown path, and it reports numeric codes to the
 * caller's mHandler.
 */
package com.allefen.kimsdk;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.allefen.kimsdk.bean.MediaModel;
import com.allefen.kimsdk.bean.MediaParameter;
import com.allefen.kimsdk.bean.UdpData;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kuliaobase.utils.GestureManager;

import media.kim.com.allefen.jnimanager.NativeP2pManager;
import media.kim.com.allefen.listener.ResultListener;
import media.kim.com.allefen.listener.UdpResultListener;
import media.kim.com.allefen.mediacontrol.AVClient;
import media.kim.com.allefen.mediacontrol.DispatcherListener;
import media.kim.com.allefen.network.CallManager;
import media.kim.com.allefen.network.DispatcherManger;
import media.kim.com.allefen.network.NetManager;
import media.kim.com.allefen.network.P2pManager;
import media.kim.com.allefen.network.VolleyHelper;
import media.kim.com.allefen.network.VolleyRequest;
import media.kim.com.allefen.network.dispatcher.DispatcherController;
import media.kim.com.allefen.network.websocket.WebSocketManager;
import media.kim.com.allefen.util.FileUtil;
import media.kim.com.allefen.util.HandlerUtils;
import media.kim.com.allefen.util.JsonUtil;
import media.kim.com.allefen.util.MessageUtils;
import media.kim.com.allefen.util.MessageUtils.MediaMessageType;
import media.kim.com.allefen.util.NetworkUtil;
import media.kim.com.allefen.util.TipHelper;

/**
 * 描述audio的控制
 */
public class AudioControl  implements NetManager.InitNetListener,UdpResultListener {

    public static final String TAG = "media:" + AudioControl.class.getSimpleName();
    /**
     * Created lazily by either getInstance overload; after that both return the same object.
     */
    private static AudioControl mInstance;
    /**
     * Static model of the current call, shared by every method here; the three-argument
     * getInstance replaces it only when media status is neither 1 nor 2.
     */
    private static MediaModel mAudioModel;
    /**
     * Static and rebuilt by each three-argument getInstance call, so getMeidaSrcParams needs that
     * overload to have run at least once.
     */
    private static VolleyHelper chatHelper;
    /**
     * Assigned only in getIntentData; dealIntent, remoteAccept, startTalk and stopTalk dereference
     * it, so getIntentData must come first.
     */
    private AVClient avClient;
    private AudioManager mAudioManager;
    /**
     * Elapsed talk time in milliseconds: message 48 adds 1000 per tick, while startTalk and
     * message 49 reset it to 0. Teardown messages pass it along.
     */
    public long audioTime;

    /**
     * Receives audioTime on every clock tick; message 49 clears it, so each call must set it
     * again.
     */
    public AudioTimerListener audioTimerListener;
    /**
     * 获取实例
     */
    public static AudioControl getInstance() {
        if (mInstance == null) {
            mInstance = new AudioControl();
        }
        return mInstance;
    }

    /**
     * 获取实例
     */
    public static AudioControl getInstance(Handler handler, MediaModel audioModel, AudioManager manager) {
        if (mInstance == null) {
            mInstance = new AudioControl();
        }
        // A new helper is created on every call to this overload, even when the instance already
        // exists.
        chatHelper = new VolleyHelper();
        mInstance.setHandler(handler);
        // Status 1 is set by startTalk and status 2 by the send-request methods, so a call that is
        // talking or dialling keeps its model.
        if(KimParameter.getInstance().getMediaStatus()!= 1&&KimParameter.getInstance().getMediaStatus()!= 2){
            mInstance.setAudioModel(audioModel);
        }
        mInstance.setAudioManager(manager);
        return mInstance;
    }
    /**
     * Number of resends made by message 40, capped at 3 and reset by audioControlFinish.
     */
    private int inviteResends = 0;
    /**
     * Set by callAudio; message 41 clears it and drops any pending resend.
     */
    private boolean isSend;
    /**
     * The caller's handler, which receives every numeric status code this class posts.
     */
    private Handler mHandler;

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    private AudioControl() {
    }

    public MediaModel getAudioModel() {
        return mAudioModel;
    }

    public void setAudioModel(MediaModel audioModel) {
        mAudioModel = audioModel;
    }

    public void setAudioManager(AudioManager audioManager) {
        this.mAudioManager = audioManager;
    }

    /**
     * 播放拨号音
     */
    public void playMedia() {
        TipHelper.getInstance().startMeida();
    }

    /**
     * 获取MediaSrc地址
     */
    public void getMeidaSrcParams() {
        // IP and port come from KimParameter; audioControlFinish and sendAudioRequse1 clear them,
        // so they must be set again before this runs.
        String url = "http://" + KimParameter.getInstance().getWebSocketSrvIP() +
                ":" + KimParameter.getInstance().getWebSocketSrvPort() + "/room/item";

        // This object is the listener, so the result arrives in onUdpResult.
        chatHelper.getMediaUdpSrvParams(VolleyRequest.REQUEST_ROOM_TAG_AUDIO, mAudioModel.getLoaclAccount(), url, this);
    }

    @Override
    public void onUdpResult(boolean successful, Object obj) {
        // On success, the server data is kept and the invite goes out. On failure, code 39 is
        // posted only while the network is up; offline failures are left to the network check in
        // message 36.
        if(successful){
            mediaSrcModel = (UdpData) obj;
            inviteByWebSocket();
        }else {
            if(NetworkUtil.isNetWorkAvailable()){
                HandlerUtils.getInstance().sendHandler(mHandler,39);
            }
        }

    }
    /**
     * Null until onUdpResult succeeds, and inviteByWebSocket does nothing while it is null.
     */
    UdpData mediaSrcModel ;
    /**
     * 通过 websocket 发送邀请信息
     */
    public void inviteByWebSocket() {
        // initUdp receives this object, so a successful registration arrives later in
        // onRecCallStatus.
        if (mediaSrcModel != null) {
            //启动UDP,注册成功即接通
            NetManager.getInstance().initUdp(mAudioModel.getLoaclAccount(),mediaSrcModel.getData().getIp(),
                    mediaSrcModel.getData().getPort(),this);
            callAudio(mediaSrcModel.getData().getIp(), mediaSrcModel.getData().getPort(),
                    mediaSrcModel.getData().getNumber());
        }
    }


    /**
     * Called back after UDP registration. Only the answering side replies with agreeAudio; the
     * calling side waits for remoteAccept.
     */
    @Override
    public void onRecCallStatus(int status) {
        mAudioModel.setRegUdp(true);
        if (!mAudioModel.isOffer()) {
            agreeAudio();
        }
    }
    /**
     * mIp, mPort and mNumber are kept so that message 40 can resend the call to the same server.
     */
    private int mPort ;
    private String mIp ;
    private int mNumber ;
    public void callAudio(String ip,int port,int number) {
        //发送call,设置udp应答的udp地址
        mIp = ip ;
        mPort = port;
        mNumber = number ;
        // The send result is ignored, because delivery relies on the timed resends below.
        CallManager.getInstance().makeAudioCall(mAudioModel.getLoaclAccount(), mAudioModel.getRemoteAccount(),
                mAudioModel.getLocalAudioInfo(),mIp,mPort,mAudioModel.getRoomid(),mNumber, new ResultListener() {
                    @Override
                    public void onResult(boolean successful, Object obj) {

                    }
                });
        isSend = true ;
        // Message 40 fires after 6500 ms and reschedules itself while isSend holds, up to 3
        // resends. That makes at most 4 sends over about 19.5 s, unless message 41 stops it first.
        HandlerUtils.getInstance().sendDelayedHandler(audioControlHandler,40,6500);
        // A P2P session is requested only while ISP2PMESSAGE is false; changeNetWork sets that
        // flag false.
        if(!KimParameter.getInstance().isISP2PMESSAGE()){
            //获取服务器P2P地址信息
            P2pManager.getInstance(mAudioModel).createSession(0);
        }
    }

    /**
     * 同意
     */
    public void agreeAudio() {
        // Answer code 0 agrees, and answerAndioReqReject sends 1. On success the model is marked
        // accepted; on failure code 28 goes to the caller.
        CallManager.getInstance().makAudioAnswer(0, mAudioModel.getLoaclAccount(), mAudioModel.getRemoteAccount(),
                mAudioModel.getLocalAudioInfo(), mAudioModel.getRoomid(), mAudioModel.getNumber(), new ResultListener() {
                    @Override
                    public void onResult(boolean successful, Object obj) {
                        if (successful) {
                            mAudioModel.setAccepted(true);
                        } else {
                            HandlerUtils.getInstance().sendHandler(mHandler,28);
                        }

                    }
                });
    }

    /**
     * 收到对方同意
     */
    public void answerAndioReqAgree() {
        // Only an answering side that has not yet accepted goes on, so duplicate agree messages
        // are ignored.
        if (mAudioModel.isOffer() ||mAudioModel.isAccepted()) {
            //如果是Offer或已经Accepted，忽略掉该消息
            return;
        }
        // A missing local audio info is reported and stops the UDP update below.
        if (mAudioModel.getLocalAudioInfo() == null) {
            //异常
            HandlerUtils.getInstance().sendHandler(mHandler, 26);
            return;
        }
        // The ringing tone stops before UDP is re-registered with the model's server address. That
        // registration leads back into onRecCallStatus and then agreeAudio.
        TipHelper.getInstance().destroy();
        //跟新UDPIP 和端口号
        NetManager.getInstance().initUdp(mAudioModel.getLoaclAccount(),mAudioModel.getUdpSrvIP(),
                mAudioModel.getUdpSrvPort(),this);

    }

    /**
     * 收到对方拒绝
     */
    public void answerAndioReqReject() {
        // Rejection is answered only on the answering side before acceptance.
        if (mAudioModel.isOffer()||mAudioModel.isAccepted()) {
            return;
        }
        // Answer code 1 is sent, and the call is torn down whatever the send result.
        CallManager.getInstance().makAudioAnswer(1, mAudioModel.getLoaclAccount(), mAudioModel.getRemoteAccount(),
                mAudioModel.getLocalAudioInfo(), mAudioModel.getRoomid(), mAudioModel.getNumber(), new ResultListener() {
                    @Override
                    public void onResult(boolean successful, Object obj) {
                        audioControlFinish();
                    }
                });
    }


    /**
     * 通话挂断通知
     */
    public void hangup() {
        // Before acceptance nothing is sent and nothing is torn down; unaccepted calls end through
        // offerCancelCall or answerAndioReqReject instead.
        if (!mAudioModel.isAccepted()) {
            return;
        }
        mAudioModel.setToast(false);
        //发送挂断通知
        CallManager.getInstance().hangup(mAudioModel.getLoaclAccount(), mAudioModel.getRemoteAccount(),
                0, new ResultListener() {
                    @Override
                    public void onResult(boolean successful, Object obj) {
                        audioControlFinish();
                    }
                });
    }

    /**
     * 收到对方同意回应
     */
    public void remoteAccept(String reply) {
        // Accepted and UDP-registered are set first, because startTalk returns early unless
        // accepted is true.
        mAudioModel.setAccepted(true);
        mAudioModel.setRegUdp(true);
        // Sample rate, channels and bit depth are read from the reply's audioinfo object.
        avClient.setRemoteAudioInfo(JsonUtil.getMediaInfo(reply, "audioinfo", "sample",
                "channels", "bitdeep"));
        HandlerUtils.getInstance().sendHandler(mHandler, 22);
        //开始通话
        startTalk();

    }

    /**
     * offer取消
     */
    public void offerCancelCall() {
        // Only a calling side that is still unaccepted cancels; otherwise this does nothing.
        if (!mAudioModel.isOffer()||mAudioModel.isAccepted()) {
            return;
        }
        // Dispatcher lookups are stopped before the cancel, so that no new server address arrives
        // mid-teardown.
        DispatcherListener.getInstance(mAudioModel).unGetWebSocketSrvIp();
        DispatcherManger.stopSend();
        CallManager.getInstance().cancel(mAudioModel.getLoaclAccount(), mAudioModel.getRemoteAccount(),
                0, new ResultListener() {
                    @Override
                    public void onResult(boolean successful, Object obj) {
                        audioControlFinish();
                    }
                });

    }


    /**
     * 开始通话
     */
    public void startTalk() {
        // This runs only after acceptance, so early calls have no effect.
        if (!mAudioModel.isAccepted()) {
            return;
        }
        TipHelper.getInstance().destroy();
        // The isStartThread guard keeps a repeated accept from restarting audio. The first start
        // stops call resends (41) and resets the clock.
        if (!avClient.isStartThread()) {
            HandlerUtils.getInstance().sendHandler(audioControlHandler, 41);
            //开始通话的时间
            mAudioModel.setCallTime(0);
            audioTime = 0;
            // With status 3, audio starts without status 1, without the frame watchdog and without
            // the clock tick.
            if(KimParameter.getInstance().getMediaStatus()!=3){
                KimParameter.getInstance().setMediaStatus(1);
                // The first frame-count check runs 10 s after talk starts.
                HandlerUtils.getInstance().sendDelayedHandler(audioControlHandler,37,10000);
                HandlerUtils.getInstance().sendHandler(audioControlHandler, 48);
            }
            avClient.startAudioTalk();
        }
        // Runs on every startTalk call, including ones where audio was already running.
        FileUtil.deleteWriteFile();
    }

    /**
     * 停止通话
     */
    private void stopTalk() {
        if (!mAudioModel.isAccepted()) {
            return;
        }
        avClient.stopAudio();
    }


    /**
     * 结束通话
     */
    public void audioControlFinish() {
        // Sending stops and the P2P session and websocket close before audio stops.
        CallManager.getInstance().setSendMessage(false);
        CallManager.getInstance().setSendTime(0);
        NativeP2pManager.getInstance().closeMediaSession();
        CallManager.getInstance().closeWebscoket();
        stopTalk();
        DispatcherController.isSendMessage = true ;
        // Only the calling side closes the UDP chat. It needs the websocket server IP, so this
        // step must come before that IP is cleared below.
        if (mAudioModel.isOffer()) {
            if(!TextUtils.isEmpty(KimParameter.getInstance().getWebSocketSrvIP())){
                DispatcherManger.closeUdpChatByOffer(mAudioModel.getLoaclAccount(), mAudioModel.getRemoteAccount(),
                        KimParameter.getInstance().getWebSocketSrvIP());
            }
        }
        KimParameter.getInstance().setRoomid(null);
        KimParameter.getInstance().setWebSocketSrvIP(null);
        KimParameter.getInstance().setWebSocketSrvPort(-1);
        KimParameter.getInstance().setROLE(0);
        mAudioModel.setMicrophoneMute(false);
        mAudioModel.setSpeakerphoneOn(false);
        TipHelper.getInstance().destroy();
        NetManager.getInstance().cleanSize();
        // Both messages are posted rather than run, so the clock reset (49) and the resend stop
        // (41) take effect after this method returns.
        HandlerUtils.getInstance().sendHandler(audioControlHandler, 49);
        HandlerUtils.getInstance().sendHandler(audioControlHandler, 41);
        // Watchdog counters, resend count and frame baseline are reset, so the next call starts
        // fresh.
        indexBreak = 0 ;
        indexNetWork = 0 ;
        inviteResends = 0 ;
        numberFrame = 0 ;
        mAudioModel.setCallTime(0);
        // Gesture ignoring is lifted only when an activity was entered, gestures are open and
        // ignoring is currently on.
        if (KimParameter.getInstance().isComeActivity()){
            if (GestureManager.getInstance().isOpenGesture()&&GestureManager.getInstance().getIsIgnoreGesture()){
                GestureManager.getInstance().setIsIgnoreGesture(false);
                KimParameter.getInstance().setComeActivity(false);
            }
        }
    }


    /**
     * 生命周期分发器销毁
     */
    public void audioControlDestroy() {
        // Pending messages on the internal handler are removed through HandlerUtils, which stops
        // the self-rescheduling timers.
        HandlerUtils.getInstance().removeBacksHander(audioControlHandler);
        // Cancels pending Volley requests that carry this tag.
        VolleyRequest.cancelAll("12345");
        DispatcherListener.getInstance(mAudioModel).unGetWebSocketSrvIp();
        mAudioModel.setToast(true);
        mAudioModel.setCanceCall(false);
    }


    /**
     * Consecutive offline checks counted by message 36; two warnings (code 50) come before the
     * call is ended.
     */
    protected int indexBreak = 0;
    /**
     * Consecutive 10 s windows with no growth in the audio frame count; two warnings (code 52)
     * come before a hangup.
     */
    protected int indexNetWork = 0;
    public boolean isOpenAudioActivity;
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs
     * AudioControl.
     */
    public Handler audioControlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each end path below tears down, sends a local message, resets UDP, then forwards
                // the same code to mHandler.
                case 18:
                    //通话停止
                    audioControlFinish();
                    //本地消息
                    MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL_PASSIVITY);
                    restUdp();
                    HandlerUtils.getInstance().sendHandler(mHandler, 18);
                    break;
                case 19:
                    // Only this path checks for a missing model before tearing down.
                    if (mAudioModel != null) {
                        audioControlFinish();
                        restUdp();
                        HandlerUtils.getInstance().sendHandler(mHandler, 19);
                    }
                    MessageUtils.sendLocalMeg(MediaMessageType.RECEIVE_MEDIA_WAIT_CONNECT_CANCEL_PASSIVITY);
                    break;
                case 20:
                    //通话结束
                    audioControlFinish();
                    MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL_PASSIVITY,audioTime);
                    restUdp();
                    HandlerUtils.getInstance().sendHandler(mHandler, 20);
                    break;
                case 30:
                    audioControlFinish();
                    MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_TIME_OUT);
                    restUdp();
                    HandlerUtils.getInstance().sendHandler(mHandler, 30);
                    break;
                // Example with frame counts 100, 100, 100, 100 at successive checks. The first
                // check differs from the 0 baseline, so the baseline becomes 100. The next two
                // match and post 52 twice, and the fourth hangs up and posts 53. Any growth resets
                // the count.
                case 37:
                    //检测RTP帧数是否增长
                    if (NetworkUtil.isNetWorkAvailable()) {
                        if (numberFrame==KimParameter.getInstance().getAudioframenum()){
                            if (indexNetWork<2){
                                indexNetWork++;
                                HandlerUtils.getInstance().sendHandler(mHandler, 52);
                            }else {
                                hangup();
                                MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL,audioTime);
                                restUdp();
                                HandlerUtils.getInstance().sendHandler(mHandler, 53);
                            }
                        }else{
                            indexNetWork =0;
                            numberFrame = KimParameter.getInstance().getAudioframenum();
                        }
                    }
                    // Reschedules every 10 s whether or not the network is up or the call was just
                    // hung up.
                    HandlerUtils.getInstance().sendDelayedHandler(audioControlHandler, 37, 10000);
                    break;
                // When the network is up the counter resets, and the break skips the reschedule
                // below, so this check stops until something posts 36 again.
                case 36:
                    if (NetworkUtil.isNetWorkAvailable()) {
                        //网络恢复
                        indexBreak = 0;
                        break;
                    } else {

                        if (indexBreak < 2) {
                            indexBreak++;
                            HandlerUtils.getInstance().sendHandler(mHandler, 50);
                        } else {
                            // Status 1 (talking) hangs up. Any other status cancels as caller,
                            // which offerCancelCall ignores on the answering side.
                            if (KimParameter.getInstance().getMediaStatus()==1){
                                hangup();
                                MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL,audioTime);
                                restUdp();
                                HandlerUtils.getInstance().sendHandler(mHandler, 51);
                                // Online count is zeroed only on the talking branch.
                                KimParameter.getInstance().setOnlinenum(0);

                            }else{
                                offerCancelCall();
                                MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL);
                                restUdp();
                                HandlerUtils.getInstance().sendHandler(mHandler, 51);
                            }

                        }


                    }
                    HandlerUtils.getInstance().sendDelayedHandler(audioControlHandler, 36, 10000);
                    break;
                // Schedules a one-shot check 25 s later. It cancels only if this is still an
                // unaccepted-status caller with type number 1 and the network is up.
                case 35:
                    //25秒没有回应就认为呼叫失败
                    audioControlHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAudioModel.isOffer()&&KimParameter.getInstance().getMediaStatus()!=1&&
                                    KimParameter.getInstance().getTypeNumber()==1&&NetworkUtil.isNetWorkAvailable()){
                                mAudioModel.setCanceCall(false);
                                offerCancelCall();
                                MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_TIME_OUT);
                                restUdp();
                                HandlerUtils.getInstance().sendHandler(mHandler, 35);
                            }
                        }
                    },25000);
                    break;
                // The choice between hangup and cancel follows status 1, as in the offline branch
                // of message 36.
                case 46:
                    if (KimParameter.getInstance().getMediaStatus()==1){
                        hangup();
                        MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL,audioTime);
                        restUdp();
                        HandlerUtils.getInstance().sendHandler(mHandler, 46);
                    }else{
                        offerCancelCall();
                        MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL);
                        restUdp();
                        HandlerUtils.getInstance().sendHandler(mHandler, 46);
                    }
                    break;
                // msg.obj must be non-null. arg1 selects the path: 0 accepts, 1 reposts 18 and 2
                // reposts 30. Other types, and replies for a different roomid, are ignored.
                case 54:
                    String reply = msg.obj.toString();
                    String roomid = JsonUtil.getStrValueByKey(reply, "roomid");
                    int type = msg.arg1;
                    if (TextUtils.isEmpty(reply)){//解析处理不同的消息
                        return;
                    }
                    if(roomid.equals(mAudioModel.getRoomid())){//一个房间的人
                        if(type == 0){//直接收到
                            remoteAccept(reply);
                        }else if (type == 1){//收到应答
                            HandlerUtils.getInstance().sendHandler(audioControlHandler, 18);
                        }else if (type == 2){//处理错误和取消
                            HandlerUtils.getInstance().sendHandler(audioControlHandler, 30);
                        }
                    }
                    break;
                // Resends with the address saved by callAudio, and reschedules while isSend holds
                // and fewer than 3 resends were made.
                case 40:
                    //重发呼叫
                    if (isSend&&inviteResends<3){
                        CallManager.getInstance().makeAudioCall(mAudioModel.getLoaclAccount(), mAudioModel.getRemoteAccount(),
                                mAudioModel.getLocalAudioInfo(),mIp,mPort,mAudioModel.getRoomid(),mNumber, new ResultListener() {
                                    @Override
                                    public void onResult(boolean successful, Object obj) {

                                    }
                                });
                        inviteResends++;
                        HandlerUtils.getInstance().sendDelayedHandler(audioControlHandler,40,6500);
                    }

                    break;
                // Stops the resend loop by clearing the flag and removing any queued 40.
                case 41:
                    isSend = false ;
                    HandlerUtils.getInstance().removeHandler(audioControlHandler,40);
                    break;
                // While talking, isToast is cleared before hanging up, so a repeated 58 does not
                // hang up twice, and code 62 is always posted. Otherwise the caller cancels or the
                // answerer rejects, and codes 15 and 62 follow.
                case 58:
                    if (KimParameter.getInstance().getMediaStatus()==1){
                        if (mAudioModel.isToast()){
                            mAudioModel.setToast(false);
                            hangup();
                            MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL,audioTime);
                            restUdp();
                            HandlerUtils.getInstance().sendHandler(mHandler, 15);
                        }
                        HandlerUtils.getInstance().sendHandler(mHandler, 62);
                    }else{
                        if (mAudioModel.isOffer()){
                            offerCancelCall();
                            MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL);
                            restUdp();
                        }else{
                            answerAndioReqReject();
                            MessageUtils.sendLocalMeg(MediaMessageType.RECEIVE_MEDIA_WAIT_CANCEL);
                        }
                        HandlerUtils.getInstance().sendHandler(mHandler, 15);
                        HandlerUtils.getInstance().sendHandler(mHandler, 62);
                    }
                    break;
                // Marks the activity open and drops any pending 42.
                case 43:
                    isOpenAudioActivity = true ;
                    HandlerUtils.getInstance().removeHandler(audioControlHandler,42);
                    break;
                case 42 :
                    if (!isOpenAudioActivity){
                        isOpenAudioActivity=false;
                    }

                    break;
                // Retry entry used by changeNetWork's failure path.
                case 63:
                    changeNetWork();
                    break;
                // Each tick adds 1000 ms and reapplies communication mode and the speaker state
                // from the model, so a speaker toggle takes effect within a second. It repeats
                // every 1000 ms until message 49 removes it.
                case 48:
                    //通话计时
                    audioTime = audioTime+1000;
                    if(getAudioTimerListener()!=null){
                        getAudioTimerListener().onRecAudioTime(audioTime);
                    }
                    if(mAudioModel.isSpeakerphoneOn()){
                        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        mAudioManager.setSpeakerphoneOn(true);
                    }else{
                        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        mAudioManager.setSpeakerphoneOn(false);
                    }
                    HandlerUtils.getInstance().sendDelayedHandler(audioControlHandler, 48, 1000);
                    break;
                case 49:
                    //重置计时
                    audioTime = 0;
                    HandlerUtils.getInstance().removeHandler(audioControlHandler,48);
                    setAudioTimerListener(null);
                    mAudioModel.setCallTime(0);
                    break;
                // Sets type number 1, closes the P2P session and resets UDP without touching the
                // call state.
                case 60:
                    KimParameter.getInstance().setTypeNumber(1);
                    NativeP2pManager.getInstance().closeMediaSession();
                    NetManager.getInstance().restUdp();
                    break;
                default:
                    break;
            }
        }
    };
   /**
    * Audio frame count seen at the last watchdog check that showed growth.
    */
   protected int numberFrame ;//rtp流计数
    /**
     * 重置所有的socket
     */
    public void restUdp(){
        // Resets only when registered, but always clears the flag, so a second call in a row
        // resets nothing.
        if(mAudioModel.isRegUdp()){
            NetManager.getInstance().restUdp();
        }
        mAudioModel.setRegUdp(false);
    }
    /**
     * Failed network-change sends made so far, capped at 3 and reset on success.
     */
    public int changeNetWorkTries = 0;
    public void changeNetWork(){
        // Clearing this flag also makes later callAudio calls request a P2P session.
        KimParameter.getInstance().setISP2PMESSAGE(false);
        CallManager.getInstance().sendNetWork(mAudioModel.getLoaclAccount(), mAudioModel.getRemoteAccount(), new ResultListener() {
            @Override
            public void onResult(boolean successful, Object obj) {
                // On success the P2P session closes and the role is set: 2 for the caller, 1 for
                // the answerer. On failure a retry comes 3 s later, giving at most 4 attempts.
                if(successful){
                    //重置重试次数
                    changeNetWorkTries = 0 ;
                    NativeP2pManager.getInstance().closeMediaSession();
                    if( mAudioModel.isOffer()){
                        KimParameter.getInstance().setROLE(2);
                    }else{
                        KimParameter.getInstance().setROLE(1);
                    }
                }else{
                    if(changeNetWorkTries<3){
                        changeNetWorkTries++;
                        HandlerUtils.getInstance().sendDelayedHandler(audioControlHandler,63,3000);
                    }

                }

            }
        });

    }

    /**
     * Needs getIntentData first for avClient. It always copies the local audio info into the
     * model, and the send and answer methods use that info; a null value there leads to code 26.
     */
    public void dealIntent(){
        if(!mAudioModel.isReuseAudioManager()){
            avClient.setUserID(mAudioModel.getLoaclAccount(), mAudioModel.getRemoteAccount());
            avClient.initAudio();
        }
        mAudioModel.setLocalAudioInfo(avClient.getLocalAudioInfo());
    }

    /**
     * Creates and initialises avClient, then loads call parameters from the Intent into the shared
     * model.
     */
    public void getIntentData(Intent it){
        avClient = AVClient.getInstance();
        avClient.init();
        MediaParameter.getAudioParameterData(it, mAudioModel);
        // An incoming call that is neither accepted nor queued to accept parses the offer from the
        // "msg" extra and starts ringing.
        if(!mAudioModel.isOffer()&&!mAudioModel.isAccepted()){
            if(!mAudioModel.isToAccept()){
                mAudioModel.setMsg(it.getStringExtra("msg"));
                MediaParameter.setAudioOfferData(mAudioModel.getMsg(),mAudioModel, avClient);
                TipHelper.getInstance().startPlay();
            }
        }
        if(mAudioModel.isInviteVideoByWebSocket()){
            MediaParameter.getAudioOfferData(it, mAudioModel);
        }
        if(mAudioModel.isOffer()&& mAudioModel.isAnswerAccepted()){
            mAudioModel.setMsg(it.getStringExtra("msg"));
        }
        // A pending accept, or an accepted answer, parses the offer again from the "msg" extra.
        if(mAudioModel.isToAccept()|| mAudioModel.isAnswerAccepted()){
            mAudioModel.setMsg(it.getStringExtra("msg"));
            MediaParameter.setAudioOfferData(mAudioModel.getMsg(),mAudioModel, avClient);
        }
    }

    /**
     * Differs from sendAudioRequse by closing the websocket, clearing the stored server IP, port
     * and room first, and passing both accounts to the dispatcher.
     */
    public void sendAudioRequse1(){
        if(!mAudioModel.isOffer()){
            return;
        }
        if(mAudioModel.isAccepted()){
            return;
        }
        if (mAudioModel.isAnswerAccepted()){
            return;
        }
        WebSocketManager.colse(1);
        KimParameter.getInstance().setRoomid(null);
        KimParameter.getInstance().setWebSocketSrvIP(null);
        KimParameter.getInstance().setWebSocketSrvPort(-1);
        if (mAudioModel.getLocalAudioInfo()==null){
            HandlerUtils.getInstance().sendHandler(mHandler, 26);
        }else {
            DispatcherListener.getInstance(mAudioModel).getDispatcher(mAudioModel.getLoaclAccount(),mAudioModel.getRemoteAccount());
        }
        // When offline, the network check starts in 2 s and then repeats every 10 s until the
        // network returns.
        if(!NetworkUtil.isNetWorkAvailable()){
            HandlerUtils.getInstance().sendDelayedHandler(audioControlHandler,36,2000);
        }
        // Status 2 is set even when code 26 was posted for missing audio info.
        KimParameter.getInstance().setMediaStatus(2);

    }
    public void sendAudioRequse(){
        if(!mAudioModel.isOffer()){
            return;
        }
        if(mAudioModel.isAccepted()){
            return;
        }
        if (mAudioModel.isAnswerAccepted()){
            return;
        }
        // Only the local audio info is checked here; server parameters are left as they are,
        // unlike sendAudioRequse1.
        if (mAudioModel.getLocalAudioInfo()==null){
            HandlerUtils.getInstance().sendHandler(mHandler, 26);
        }else {
            DispatcherListener.getInstance(mAudioModel).getDispatcher();
        }
        if(!NetworkUtil.isNetWorkAvailable()){
            HandlerUtils.getInstance().sendDelayedHandler(audioControlHandler,36,2000);
        }
        KimParameter.getInstance().setMediaStatus(2);

    }

    public AudioTimerListener getAudioTimerListener() {
        return audioTimerListener;
    }

    public void setAudioTimerListener(AudioTimerListener audioTimerListener) {
        this.audioTimerListener = audioTimerListener;
    }

    /**
     * Implemented by the caller to show elapsed talk time in milliseconds, called once per clock
     * tick.
     */
    public interface AudioTimerListener{
        void onRecAudioTime(long callTime);
    }

}
