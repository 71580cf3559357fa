/*
 * Runs one video call as a singleton that holds the call model, the current activity, the UI
 * handler and the media client, and drives both caller and callee paths. The caller goes from
 * getIntentData and dealIntent to the camera callback getLocalVideoParams, which requests a
 * dispatcher; getMeidaSrcParams then fetches a UDP server, onUdpResult leads to inviteByWebSocket
 * and callVideo, and remoteAccept leads to startTalk. The callee parses the offer in
 * getIntentData, registers UDP in answerVideoReqAgree and answers from onRecCallStatus.
 * videoControlHandler runs self-rescheduling timers for invite resends, the call clock, network
 * loss and frame stalls, and routes teardown codes to the UI handler; videControlFinish resets the
 * shared and global call state.
 */
package com.allefen.kimsdk;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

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
import media.kim.com.allefen.mediacontrol.videocontrol.CameraSurfaceViewCallback;
import media.kim.com.allefen.mediacontrol.videocontrol.ImgsPlayerRender;
import media.kim.com.allefen.network.CallManager;
import media.kim.com.allefen.network.DispatcherManger;
import media.kim.com.allefen.network.NetManager;
import media.kim.com.allefen.network.P2pManager;
import media.kim.com.allefen.network.VolleyHelper;
import media.kim.com.allefen.network.VolleyRequest;
import media.kim.com.allefen.network.dispatcher.DispatcherController;
import media.kim.com.allefen.util.FileUtil;
import media.kim.com.allefen.util.HandlerUtils;
import media.kim.com.allefen.util.JsonUtil;
import media.kim.com.allefen.util.MessageUtils;
import media.kim.com.allefen.util.MessageUtils.MediaMessageType;
import media.kim.com.allefen.util.NetworkUtil;
import media.kim.com.allefen.util.TipHelper;

public class VideoControl implements CameraSurfaceViewCallback.LocalVideoInfo,UdpResultListener , NetManager.InitNetListener {

    private static final String TAG = "media:" + VideoControl.class.getSimpleName();
    /**
     * Created lazily by either getInstance overload; the private constructor leaves no other way
     * to build one.
     */
    private static VideoControl mInstance;
    private Handler mHandler;
    private Activity mContext;
    /**
     * Filled by the camera callback: index 0 is sent as the video sample, indexes 1 and 2 as the
     * frame sides, and index 3 is checked modulo 180 to detect a quarter-turn rotation.
     */
    public int[] localVideoInfo;
    /**
     * Read from the media client in dealIntent; its three values are sent in the same sample,
     * channels, bit-depth order that remoteAccept parses for the remote side.
     */
    private int[] localAudioInfo;
    /**
     * Set by callVideo and cleared by message 41; message 40 resends the invite only while this is
     * true.
     */
    private boolean isSend;
    private AVClient avClient;
    /**
     * width and height are the caller's sent frame size, set in inviteByWebSocket; agreewidth and
     * agreeheight are the callee's, set in answerVideoReqAgree.
     */
    int width;
    int height;
    int agreewidth;
    int agreeheight;
    private VolleyHelper chatHelper;
    /**
     * Server reply stored by onUdpResult; inviteByWebSocket, callVideo and message 40 read its IP,
     * port and number, so they must run only after a successful reply.
     */
    UdpData mediaSrcModel;
    /**
     * Static, so the model stays the same across activities; getInstance replaces it only while
     * the media status is neither 1 nor 2.
     */
    private static MediaModel mVideoModel;
    /**
     * Result of startVideoTalk; videControlFinish passes it to stopTalk so a close message is sent
     * only if talk actually started.
     */
    private boolean talkResult;
    public boolean isOpenVideoActivity;
    /**
     * Elapsed call time in milliseconds, advanced 1000 per message 48 and zeroed by message 49.
     */
    public long videoTime;
    protected int indexBreak;
    protected int indexNetWork;
    protected int numberFrame;
    /**
     * Last value passed to videControlFinish; videoControlDestroy clears the P2P message flag only
     * when it is true.
     */
    private boolean isClose = true;
    public static VideoControl getInstance() {
        if (mInstance == null) {
            mInstance = new VideoControl();
        }
        return mInstance;
    }

    /**
     * Rebinds the activity and UI handler on every call. During status 1 (talking) or 2 (offer
     * dispatched) the passed model is ignored, so reopening the screen mid-call keeps the live
     * model.
     */
    public static VideoControl getInstance(Activity activity,Handler handler,MediaModel videoModel) {
        if(mInstance == null){
            mInstance = new VideoControl();
        }
        mInstance.setContext(activity);
        mInstance.setHandler(handler);
        if (!(KimParameter.getInstance().getMediaStatus() == 1
                || KimParameter.getInstance().getMediaStatus() == 2)) {
            mInstance.setVideoModel(videoModel);
        }
        return mInstance;
    }

    private VideoControl(){

    }

    /**
     * Each call makes a fresh request helper that getMeidaSrcParams will use.
     */
    public void setContext(Activity activity) {
        mContext = activity;
        chatHelper = new VolleyHelper();
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public MediaModel getVideoModel() {
        return mVideoModel;
    }

    public void setVideoModel(MediaModel videoModel) {
        mVideoModel = videoModel;
    }

    /**
     * Needs getIntentData first, because avClient is assigned there. When the status is already 1,
     * the existing talk is resumed instead of waiting for a new offer.
     */
    public  void dealIntent(SurfaceView localview, GLSurfaceView remoteview, ImgsPlayerRender remoteRender){
        avClient.setUserID(mVideoModel.getLoaclAccount(),mVideoModel.getRemoteAccount());
        avClient.initVideo(mContext, localview, remoteview, remoteRender,this);
        localAudioInfo = avClient.getLocalAudioInfo();

        if (KimParameter.getInstance().getMediaStatus() == 1) {
            avClient.resumeStartVideo();
        }
    }

    public AVClient getAvClient(){
        return avClient;
    }
    /**
     * 从Intent读取通话参数
     */
    public void getIntentData(Intent intent){
        // Must run before dealIntent and before any method that touches avClient. isOffer defaults
        // to true when the extra is missing, so a bare intent is treated as the caller.
        avClient = AVClient.getInstance();
        avClient.init();

        mVideoModel.setOffer(intent.getBooleanExtra("isOffer",true));//是否是主动方

        if(!mVideoModel.isOffer()){
            mVideoModel.setMsg(intent.getStringExtra("msg"));//被动方offer video功能数据
            MediaParameter.getVideoOfferData(mVideoModel.getMsg(),mVideoModel,avClient);
            TipHelper.getInstance().startPlay();
        }else {
            MediaParameter.getVideoParameterData(intent,mVideoModel);
        }
    }

    //播放音频
    public void playMedia(){
        TipHelper.getInstance().startMeida();
    }

    //外部调用来传送音频视频信息
    @Override
    public void getLocalVideoParams(int[] videoParams) {
        localVideoInfo = videoParams;
        sendVideoRequse1(mVideoModel,videoParams,localAudioInfo);
    }

    /**
     * Runs only for a caller that has not yet been accepted. It first closes any old websocket and
     * clears the room and server globals, so a stale room is never reused, even when it then bails
     * out with message 25 or 26 for missing video or audio parameters.
     */
    public void sendVideoRequse1(MediaModel videoModel,int[] videoParams, int[] audioParams){
        if(!videoModel.isOffer()){
            return;
        }
        if(videoModel.isAccepted()){
            return;
        }
        CallManager.getInstance().closeWebscoket();
        KimParameter.getInstance().setRoomid(null);
        KimParameter.getInstance().setWebSocketSrvIP(null);
        KimParameter.getInstance().setWebSocketSrvPort(-1);


        if(videoParams == null){
            HandlerUtils.getInstance().sendHandler(mHandler, 25);
            return;
        }
        if(audioParams == null){
            HandlerUtils.getInstance().sendHandler(mHandler, 26);
            return;
        }
        if(mVideoModel.isOffer()){
            //获取ws ip 端口 ，房间号等消息实例
            DispatcherListener.getInstance(mVideoModel).getDispatcher(mVideoModel.getLoaclAccount(),mVideoModel.getRemoteAccount());
            if(!NetworkUtil.isNetWorkAvailable()){
                // With no network, message 36 starts in 2 s and then repeats every 10 s to watch
                // for the network coming back.
                HandlerUtils.getInstance().sendDelayedHandler(videoControlHandler, 36, 2000);
            }
            // Status 2 marks that an offer is in progress; getInstance then keeps the model.
            KimParameter.getInstance().setMediaStatus(2);
        }
    }

    //获取音视频服务器信息
    public void getMeidaSrcParams(){
        // The request goes to the /room/item path on the websocket host and port that the
        // dispatcher step stored.
        String url = "http://"+KimParameter.getInstance().getWebSocketSrvIP()
                +":"+KimParameter.getInstance().getWebSocketSrvPort()+"/room/item";
        // The request tag must match the one videoControlDestroy cancels.
        chatHelper.getMediaUdpSrvParams(VolleyRequest.REQUEST_ROOM_TAG_VIDEO, mVideoModel.getLoaclAccount(),url,this);
    }

    //发送video power视频对讲请求回调之后得到数据
    @Override
    public void onUdpResult(boolean isSuccess, Object reply) {
        if(isSuccess){
            mediaSrcModel = (UdpData)reply;
            //存储号码
            mVideoModel.setNumber(mediaSrcModel.getData().getNumber());
            mVideoModel.setUdpSrvIP(mediaSrcModel.getData().getIp());
            mVideoModel.setUdpSrvPort(mediaSrcModel.getData().getPort());
            //websoket发送通知设置对方的视频格式
            inviteByWebSocket();
        }else {
            if(NetworkUtil.isNetWorkAvailable()){
                HandlerUtils.getInstance().sendHandler(mHandler, 39);
            }
        }
    }

    /**
     * Swaps the sides for a rotated camera. For example, info {s, 640, 480, 270} gives 270 % 180
     * == 90, so width=480 and height=640, while 0 or 180 keeps 640x480. The invite then goes out
     * at once, without waiting for the UDP registration callback.
     */
    public void inviteByWebSocket(){

        if(localVideoInfo[3] % 180 == 90){
            width = localVideoInfo[2];
            height = localVideoInfo[1];
        }else {
            width = localVideoInfo[1];
            height = localVideoInfo[2];
        }

        NetManager.getInstance().initUdp(mVideoModel.getLoaclAccount(),mediaSrcModel.getData().getIp(),mediaSrcModel.getData().getPort(),this);

        /**
         * 对方发送的信息，并建立通话连接
         */
        callVideo();
    }

    @Override
    public void onRecCallStatus(int status) {
        mVideoModel.setRegUdp(true);
        if(!mVideoModel.isOffer()){
            agreeVideo();
        }
    }

    /**
     * 只有主动方才执行,被动方执行agreeVideo()
     * 请求对方的文件类型信息
     */
    public void callVideo(){
        // The invite carries the rotated frame size, the audio triple, the UDP server and the room
        // number. A successful reply hands the local video info to the media client.
        CallManager.getInstance().makeVideoCall(mVideoModel.getLoaclAccount(),
                mVideoModel.getRemoteAccount(),
                localVideoInfo[0], width, height,
                localAudioInfo[0], localAudioInfo[1],localAudioInfo[2],
                mediaSrcModel.getData().getIp(),
                mediaSrcModel.getData().getPort(),
                mVideoModel.getRoomid(),
                mediaSrcModel.getData().getNumber(),
                new ResultListener() {
                    @Override
                    public void onResult(boolean isSuccess, Object reply) {
                        mVideoModel.setInviteVideoByWebSocket(isSuccess);
                        if (isSuccess) {
                            avClient.setLocalVideoInfo(localVideoInfo);
                        }
                    }
                });
        // Arms the resend loop in message 40; startTalk and videControlFinish stop it with message
        // 41.
        isSend = true;
        HandlerUtils.getInstance().sendDelayedHandler(videoControlHandler, 40, 6500);
        P2pManager.getInstance(mVideoModel).createSession(0);
    }
    /**
     * video 被动方发送音视频文件流以及状态给对方
     */
    private void agreeVideo(){
        if(mVideoModel.isToast()) {
            CallManager.getInstance().makeVideoAnswer(0,
                    mVideoModel.getLoaclAccount(),
                    mVideoModel.getRemoteAccount(),
                    localVideoInfo[0], agreewidth, agreeheight,
                    localAudioInfo[0], localAudioInfo[1], localAudioInfo[2],
                    mVideoModel.getRoomid(),
                    mVideoModel.getNumber(),
                    new ResultListener() {
                        @Override
                        public void onResult(boolean isSuccess, Object reply) {
                            if (isSuccess) {
                                mVideoModel.setAccepted(true);
                                avClient.setLocalVideoInfo(localVideoInfo);
                            } else {
                                // A failed answer is reported to the UI as 28, and the model stays
                                // unaccepted.
                                HandlerUtils.getInstance().sendHandler(mHandler, 28);
                            }
                        }
                    });
        }
    }

    //video 主动方得到对方信息，开始传送对讲数据
    public void remoteAccept(String reply) {
        // Accepted must be set first because startTalk returns at once otherwise. The reply JSON
        // gives the remote video (sample, width, height) and audio (sample, channels, bitdeep)
        // settings before talk starts.
        mVideoModel.setAccepted(true);
        avClient.setRemoteVideoInfo(JsonUtil.getMediaInfo(reply,  "videoinfo", "sample", "width", "height"));
        avClient.setRemoteAudioInfo(JsonUtil.getMediaInfo(reply,  "audioinfo", "sample", "channels", "bitdeep"));
        HandlerUtils.getInstance().sendHandler(mHandler, 22);
        startTalk();
    }

    //video被动方同意视频请求，并启动视频线程
    public void answerVideoReqAgree(){
        if(mVideoModel.isOffer()){
            return;
        }
        if(mVideoModel.isAccepted()){
            return;
        }
        if(localVideoInfo == null){
            HandlerUtils.getInstance().sendHandler(mHandler, 25);
            return;
        }
        if(localAudioInfo == null){
            HandlerUtils.getInstance().sendHandler(mHandler, 26);
            return;
        }

        if(localVideoInfo[3] % 180 == 90){
            agreewidth = localVideoInfo[2];
            agreeheight = localVideoInfo[1];
        }else {
            agreewidth = localVideoInfo[1];
            agreeheight = localVideoInfo[2];
        }

        NetManager.getInstance().initUdp(mVideoModel.getLoaclAccount(),mVideoModel.getUdpSrvIP(),mVideoModel.getUdpSrvPort(),this);
    }
    /**
     * @category 音频视频对讲取消
     */
    public void offerCancelCall(){
        if(!mVideoModel.isOffer()){//不是主动方，返回
            return;
        }
        if(mVideoModel.isAccepted()){//对方已接收，返回
            return;
        }
        DispatcherListener.getInstance(mVideoModel).unGetWebSocketSrvIp();
        DispatcherManger.stopSend();
        CallManager.getInstance().cancel(mVideoModel.getLoaclAccount(),
                mVideoModel.getRemoteAccount(),1,new ResultListener() {
                    @Override
                    public void onResult(boolean isSuccess, Object reply) {
                        //初始化video offer状态实例
                        videControlFinish(true);
                    }
                });
    }
    /**
     * @category 音频视频传输
     */
    public void startTalk() {
        if (!mVideoModel.isAccepted()) {//对方未接通，返回
            return;
        }
        TipHelper.getInstance().destroy();
        if (!avClient.isStartThread()) {
            talkResult = avClient.startVideoTalk();
            HandlerUtils.getInstance().sendHandler(videoControlHandler, 41);
            if(!talkResult){
                HandlerUtils.getInstance().sendHandler(mHandler, 27);
            }else {
                KimParameter.getInstance().setMediaStatus(1);
                HandlerUtils.getInstance().sendDelayedHandler(videoControlHandler, 37, 10000);
                HandlerUtils.getInstance().sendHandler(videoControlHandler, 48);
            }
        }
        FileUtil.deleteWriteFile();
    }
    /**
     * @category 切换摄像头
     */
    public void switchCamera() {
        if (!mVideoModel.isAccepted()) {
            return;
        }
        avClient.switchCamera();
        mVideoModel.setSwitchCamera(!mVideoModel.isSwitchCamera());
    }
    /**
     * @category 停止音频视频 isSendMsg:是否发送关闭 message(true 发,false 不发)
     */
    public void stopTalk(boolean isSendMsg) {
        if (!mVideoModel.isAccepted()) {
            return;
        }
        avClient.stopVideo(isSendMsg, mVideoModel.isAllType());

    }
    /**
     * @category 音频视频 accept false
     */
    public void answerVideoReqReject() {
        if(mVideoModel.isOffer()){
            return;
        }
        if(mVideoModel.isAccepted()){
            return;
        }
        CallManager.getInstance().makeVideoAnswer(1,
                mVideoModel.getLoaclAccount(),
                mVideoModel.getRemoteAccount(),
                0, 0, 0, 0, 0, 0 ,mVideoModel.getRoomid(),mVideoModel.getNumber(),
                new ResultListener() {
                    @Override
                    public void onResult(boolean isSuccess, Object reply) {
                        videControlFinish(true);
                    }
                });
    }
    /**
     * @category 音视频挂断
     */
    public void hangup() {
        if(!mVideoModel.isAccepted()){
            return;
        }
        mVideoModel.setToast(false);
        CallManager.getInstance().hangup(mVideoModel.getLoaclAccount(),
                mVideoModel.getRemoteAccount(), 1,new ResultListener() {
                    @Override
                    public void onResult(boolean isSuccess, Object reply) {
                        videControlFinish(true);
                    }
                });
    }
    /**
     * @category 音视频转音频发送
     */
    public void change2AudioTalk(){
        if (!mVideoModel.isAccepted()) {
            return;
        }
        mVideoModel.setAllType(false);
        KimParameter.getInstance().setMediaStatus(0);
        CallManager.getInstance().change2AudioTalk(mVideoModel.getLoaclAccount(), mVideoModel.getRemoteAccount(), new ResultListener() {
            @Override
            public void onResult(boolean isSuccess, Object reply) {
                if (isSuccess) {
                    HandlerUtils.getInstance().sendHandler(mHandler, 33);
                } else {
                    HandlerUtils.getInstance().sendHandler(mHandler, 34);
                }
            }
        });
    }

    /**
     * 音视频结束操作
     * isClose  ,是否关闭服务
     */
    public void videControlFinish(boolean isClose){
        this.isClose = isClose;
        CallManager.getInstance().setSendMessage(false);
        CallManager.getInstance().setSendTime(0L);
        if(isClose){
            NativeP2pManager.getInstance().closeMediaSession();
        }
        DispatcherController.isSendMessage = true;
        if(mVideoModel.isOffer() && !TextUtils.isEmpty(KimParameter.getInstance().getWebSocketSrvIP()) && isClose){
            DispatcherManger.closeUdpChatByOffer(mVideoModel.getLoaclAccount(),mVideoModel.getRemoteAccount(),KimParameter.getInstance().getWebSocketSrvIP());
        }
        if(!TextUtils.isEmpty(KimParameter.getInstance().getRoomid()) && isClose){
            CallManager.getInstance().closeWebscoket();
            KimParameter.getInstance().setRoomid(null);
            KimParameter.getInstance().setWebSocketSrvIP(null);
            KimParameter.getInstance().setWebSocketSrvPort(-1);
            KimParameter.getInstance().setROLE(0);
        }
        // With talkResult false, no close message is requested for a talk that never started.
        stopTalk(talkResult);
        mVideoModel.setSwitchCamera(false);
        mVideoModel.setWindow(false);
        TipHelper.getInstance().destroy();
        NetManager.getInstance().cleanSize();
        HandlerUtils.getInstance().sendHandler(videoControlHandler, 49);
        HandlerUtils.getInstance().sendHandler(videoControlHandler, 41);
        indexBreak = 0;
        indexNetWork = 0;
        inviteResends = 0;
        numberFrame = 0;
        mVideoModel.setCallTime(0L);

        if(!isClose){
            // Without a close, pending handler work is handed to removeBacksHander so timers from
            // this session do not keep running.
            HandlerUtils.getInstance().removeBacksHander(videoControlHandler);
        }

        // Clears the gesture-ignore flag and the come-activity flag together, and only when all
        // three conditions hold.
        if (KimParameter.getInstance().isComeActivity() && GestureManager.getInstance().isOpenGesture() && (GestureManager.getInstance().getIsIgnoreGesture())) {
            GestureManager.getInstance().setIsIgnoreGesture(false);
            KimParameter.getInstance().setComeActivity(false);
        }

    }
    public void stopAudio() {
        avClient.stopAudio();
    }

    /**
     * Cancels the room request by the tag getMeidaSrcParams used and stops dispatcher lookups. It
     * re-arms isToast and clears the cancel flag for the next call, and sets the status to 0.
     */
    public void videoControlDestroy(){
        HandlerUtils.getInstance().removeBacksHander(videoControlHandler);
        VolleyRequest.cancelAll(VolleyRequest.REQUEST_ROOM_TAG_VIDEO);

        //在主动方取消操作再次断开关闭连接服务获取信息
        DispatcherListener.getInstance(mVideoModel).unGetWebSocketSrvIp();
        //取消设置P2P消息
        if(isClose){
            KimParameter.getInstance().setISP2PMESSAGE(false);
        }
        mVideoModel.setToast(true);
        mVideoModel.setCanceCall(false);
        KimParameter.getInstance().setMediaStatus(0);
    }
    // 重复发送视频邀请的次数
    private int inviteResends = 0;
    /**
     * Resets the native UDP link only if onRecCallStatus had marked it registered; the flag is
     * cleared either way, so a second call does nothing.
     */
    public void restUdp(){
        if (mVideoModel.isRegUdp()){
            NetManager.getInstance().restUdp();
        }
        mVideoModel.setRegUdp(false);
    }
    /**
     * @category 切换P2P消息通道
     */
    public int changeNetWorkTries = 0;
    /**
     * Clears the P2P message flag before asking the peer to switch channels. After confirmation
     * the media session is closed and ROLE is set to 2 for the caller and 1 for the callee.
     */
    public void changeNetWork(){
        KimParameter.getInstance().setISP2PMESSAGE(false);
        CallManager.getInstance().sendNetWork(mVideoModel.getLoaclAccount(), mVideoModel.getRemoteAccount(), new ResultListener() {
            @Override
            public void onResult(boolean isSuccess, Object reply) {
                if (isSuccess) {//已经收到对方的确认请求
                    NativeP2pManager.getInstance().closeMediaSession();
                    changeNetWorkTries = 0;

                    if(mVideoModel.isOffer()){
                        KimParameter.getInstance().setROLE(2);
                    }else {
                        KimParameter.getInstance().setROLE(1);
                    }

                } else {//未收到对方恢复,尝试3次
                    // Up to three resends, 3 s apart, through message 63. changeNetWorkTries is reset only on
                    // success.
                    if (changeNetWorkTries < 3) {
                        changeNetWorkTries++;
                        HandlerUtils.getInstance().sendDelayedHandler(videoControlHandler, 63, 3000);
                    }
                }
            }
        });
    }

    /**
     * Gets the elapsed call time in milliseconds once per second from message 48.
     */
    public interface VideoTimerListener {
        public void onRecVideoTime(long time);
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * creates the singleton. Every timer in this class is a message to this handler rescheduling
     * itself.
     */
    public Handler videoControlHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Delayed retry from changeNetWork's failure branch.
                case 63:
                    changeNetWork();
                    break;

                // Reached from message 55 with action 1. Like 30, 20 and 19 below, it tears down
                // with close, posts a local message, resets UDP and forwards the same code to the
                // UI.
                case 18:
                    videControlFinish(true);
                    MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL_PASSIVITY);
                    restUdp();
                    HandlerUtils.getInstance().sendHandler(mHandler, 18);
                    break;

                // Reached from message 55 with action 2.
                case 30:
                    videControlFinish(true);
                    MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_TIME_OUT);
                    restUdp();
                    HandlerUtils.getInstance().sendHandler(mHandler, 30);
                    break;

                case 20:
                    videControlFinish(true);
                    MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL_PASSIVITY,videoTime);
                    restUdp();
                    HandlerUtils.getInstance().sendHandler(mHandler, 20);
                    break;

                case 19:
                    // The teardown is guarded on a present model, but the local notice is posted
                    // either way.
                    if(mVideoModel != null){
                        videControlFinish(true);
                        restUdp();
                        HandlerUtils.getInstance().sendHandler(mHandler, 19);
                    }
                    MessageUtils.sendLocalMeg(MediaMessageType.RECEIVE_MEDIA_WAIT_CONNECT_CANCEL_PASSIVITY);
                    break;

                // While talking, the isToast guard makes repeated 59s hang up only once, and 62
                // always goes to the UI. Otherwise the caller cancels or the callee rejects,
                // depending on role.
                case 59:
                    if(KimParameter.getInstance().getMediaStatus() == 1){
                        if (mVideoModel.isToast()){
                            mVideoModel.setToast(false);
                            hangup();
                            MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL,videoTime);
                            restUdp();
                            HandlerUtils.getInstance().sendHandler(mHandler, 15);
                        }
                        HandlerUtils.getInstance().sendHandler(mHandler, 62);
                    }else {
                        if(mVideoModel.isOffer()){
                            offerCancelCall();
                            MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL);
                            restUdp();
                        }else {
                            answerVideoReqReject();
                            MessageUtils.sendLocalMeg(MediaMessageType.RECEIVE_MEDIA_WAIT_CANCEL);
                        }
                        HandlerUtils.getInstance().sendHandler(mHandler, 15);
                        HandlerUtils.getInstance().sendHandler(mHandler, 62);
                    }

                    break;

                case 35:
                    // The check runs 25 s after this message. The caller cancels only if the call
                    // is still not talking, the type number is 2 and the network is up; with no
                    // network, message 36 does the cancelling.
                    videoControlHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mVideoModel.isOffer() && KimParameter.getInstance().getMediaStatus() != 1 && KimParameter.getInstance().getTypeNumber() == 2 && NetworkUtil.isNetWorkAvailable()) {
                                mVideoModel.setCanceCall(false);
                                //视频超时无应答
                                offerCancelCall();
                                MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_TIME_OUT);
                                restUdp();
                                HandlerUtils.getInstance().sendHandler(mHandler, 35);
                            }
                        }
                    }, 25000L);
                    break;

                case 40:
                    // Invite resend loop. callVideo sends the first invite and schedules this 6.5
                    // s later. Each pass resends and schedules the next one until inviteResends reaches
                    // 3, so there are at most four invites over about 19.5 s. Message 41 clears
                    // isSend and removes the pending 40. inviteResends is only reset in
                    // videControlFinish.
                    if (isSend && inviteResends < 3) {
                            CallManager.getInstance().makeVideoCall(mVideoModel.getLoaclAccount(),
                                    mVideoModel.getRemoteAccount(),
                                    localVideoInfo[0], width, height,
                                    localAudioInfo[0], localAudioInfo[1], localAudioInfo[2],
                                    mediaSrcModel.getData().getIp(),
                                    mediaSrcModel.getData().getPort(),
                                    mVideoModel.getRoomid(),
                                    mediaSrcModel.getData().getNumber(),
                                    new ResultListener() {
                                        @Override
                                        public void onResult(boolean isSuccess, Object reply) {
                                            mVideoModel.setInviteVideoByWebSocket(isSuccess);
                                            if (isSuccess) {
                                                avClient.setLocalVideoInfo(localVideoInfo);
                                            }
                                        }
                                    });
                            inviteResends++;
                            HandlerUtils.getInstance().sendDelayedHandler(videoControlHandler, 40, 6500);
                    }

                    break;

                case 41:
                    // Removing any pending 40 as well as clearing isSend makes the resend loop
                    // stop at once, not on its next pass.
                    isSend = false;
                    HandlerUtils.getInstance().removeHandler(videoControlHandler, 40);
                    break;

                case 55:
                    // obj carries the reply JSON and arg1 the action. Replies whose room id
                    // differs from the current model's are dropped as belonging to another call.
                    String reply = msg.obj.toString();
                    final String roomid = JsonUtil.getStrValueByKey(reply,"roomid");
                    final int action = msg.arg1;
                    if(TextUtils.isEmpty(reply)){
                        return;
                    }
                    if( !roomid.equals(mVideoModel.getRoomid())){
                        return;
                    }
                    // Action 0 means the peer accepted; 1 and 2 go on to teardown codes 18 and 30.
                    if(action == 0){
                        remoteAccept(reply);
                    }else if(action == 1){
                        HandlerUtils.getInstance().sendHandler(videoControlHandler, 18);
                    }else if(action == 2){
                        HandlerUtils.getInstance().sendHandler(videoControlHandler, 30);
                    }
                    break;



                case 48:
                    // Ticks every 1000 ms. For example, after three ticks the listener gets 3000,
                    // and the tick goes on until message 49 removes it.
                    videoTime += 1000L;
                    if(getVideoTimerListener() != null){
                        getVideoTimerListener().onRecVideoTime(videoTime);
                    }
                    HandlerUtils.getInstance().sendDelayedHandler(videoControlHandler, 48, 1000);

                    break;

                case 49:
                    videoTime = 0L;
                    HandlerUtils.getInstance().removeHandler(videoControlHandler, 48);
                    // The listener is dropped on reset, so the UI must register it again for each
                    // call.
                    setVideoTimerListener(null);
                    mVideoModel.setCallTime(0L);
                    break;

                case 42:
                    if (!isOpenVideoActivity) {
                        isOpenVideoActivity = false;
                    }
                    break;
                case 43:
                    // Also removes any pending 42.
                    isOpenVideoActivity = true;
                    HandlerUtils.getInstance().removeHandler(videoControlHandler, 42);
                    break;

                // Network watch, every 10 s. Network up resets the counter. For example, scheduled
                // at 2 s with no network: at 2 s and 12 s the UI gets 50 as warnings, and at 22 s
                // the call is hung up while talking, or else cancelled, and the UI gets 51.
                case 36:
                    if (NetworkUtil.isNetWorkAvailable()) {
                        indexBreak = 0;
                        break;
                    }
                    if (indexBreak < 2) {
                        indexBreak++;
                        HandlerUtils.getInstance().sendHandler(mHandler, 50);
                    } else if(KimParameter.getInstance().getMediaStatus() == 1){
                        hangup();
                        MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL,videoTime);
                        restUdp();
                        HandlerUtils.getInstance().sendHandler(mHandler, 51);
                        KimParameter.getInstance().setOnlinenum(0);
                    }else {
                        offerCancelCall();
                        MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL);
                        restUdp();
                        HandlerUtils.getInstance().sendHandler(mHandler, 51);
                    }
                    HandlerUtils.getInstance().sendDelayedHandler(videoControlHandler, 36, 10000);

                    break;

                case 37:
                    // 网络可用时检查视频帧数是否停滞
                    if (NetworkUtil.isNetWorkAvailable()) {
                        // Frame-stall watch, every 10 s. An unchanged global frame count counts as
                        // a stall. Since numberFrame starts at 0, a count still 0 at 10 s, 20 s
                        // and 30 s gives 52, 52, then a hang-up with 53. A count of 250 at 10 s
                        // instead stores 250 and clears the counter.
                        if (numberFrame == KimParameter.getInstance().getVideoframenum()) {
                            if (indexNetWork < 2) {
                                indexNetWork++;
                                HandlerUtils.getInstance().sendHandler(mHandler, 52);
                            } else {
                                hangup();
                                MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL,videoTime);
                                restUdp();
                                HandlerUtils.getInstance().sendHandler(mHandler, 53);
                            }
                        } else {
                            indexNetWork = 0;
                            numberFrame = KimParameter.getInstance().getVideoframenum();
                        }
                    }
                    // Rescheduled even when the network is down; the stall check is skipped then
                    // because message 36 covers that case.
                    HandlerUtils.getInstance().sendDelayedHandler(videoControlHandler, 37, 10000);
                    break;

                case 46:
                    // Hangs up while talking, otherwise cancels the pending offer; the UI gets 46
                    // in both cases.
                    if(KimParameter.getInstance().getMediaStatus() == 1){
                        hangup();
                        MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL,videoTime);
                        restUdp();
                        HandlerUtils.getInstance().sendHandler(mHandler, 46);
                        break;
                    }
                    offerCancelCall();
                    MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_WAIT_CONNECT_CANCEL);
                    restUdp();
                    HandlerUtils.getInstance().sendHandler(mHandler, 46);
                    break;

                case 47:
                    // No status check here, because hangup itself returns unless the call was
                    // accepted.
                    hangup();
                    MessageUtils.sendLocalMeg(MediaMessageType.SEND_MEDIA_CONNECT_SUCCESS_CANCEL,videoTime);
                    restUdp();
                    HandlerUtils.getInstance().sendHandler(mHandler, 15);
                    break;

                default:
                    break;
            }
        }
    };

    public VideoTimerListener getVideoTimerListener() {
        return videoTimerListener;
    }

    public void setVideoTimerListener(VideoTimerListener videoTimerListener) {
        this.videoTimerListener = videoTimerListener;
    }

    /**
     * Set by the UI and cleared by message 49; message 48 calls it only when it is not null.
     */
    public VideoTimerListener videoTimerListener;

}
