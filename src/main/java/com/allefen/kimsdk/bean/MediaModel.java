/*
 * Mutable holder for the state of one audio or video call: call flags, both account ids, the UDP
 * server endpoint, the room id, the local audio info, and mute and speaker settings.
 * MediaParameter fills it from Intent extras or from JSON signalling text, and the rest of the
 * program reads it back through the getters. It does no checking, so every value is stored exactly
 * as given. Four flags start as true (isOffer, allType, isToast, isShowMediaNotifiction); the
 * other booleans start false, numbers start at 0 and references start null.
 */
package com.allefen.kimsdk.bean;

public class MediaModel {

    /**
     * Defaults to true, and MediaParameter.getAudioParameterData also uses true when the "isOffer"
     * extra is missing, so a model is treated as the offering side unless it is told otherwise.
     */
    private boolean isOffer = true;
    private boolean isAccepted;//是否接受
    private boolean toAccept;//接受
    private boolean answerAccepted;//主动发起person2是否等到接受
    private boolean reuseAudioManager;//是否使用audiomanager
    private boolean allType = true;//通知所有类型
    private boolean isToast = true;//是否吐丝
    private boolean inviteVideoByWebSocket;
    private boolean isCanceCall;//结束连接
    private boolean isRegUdp;//是否注册udp

    private boolean isWindow;//是否开启悬浮框

    private boolean isNoSend;//是否只接受不发送

    private boolean isShow;
    private boolean isShowMediaNotifiction = true;

    /**
     * Free text with no fixed format; nothing in this class reads or parses it.
     */
    private String msg;
    private String loaclAccount;
    private String remoteAccount;
    /**
     * Filled from the "startTalkTime" Intent extra, which becomes 0 when the extra is absent.
     */
    private long callTime;//通话开始时间

    /**
     * Becomes -1 when loaded from an Intent that has no "number" extra; otherwise it is taken from
     * the JSON "number" key.
     */
    private int number;//编号

    private String udpSrvIP;//UDP服务器IP
    /**
     * Becomes -1 when the "udpSrvPort" Intent extra is missing, so a caller can test for -1 before
     * opening a socket.
     */
    private int udpSrvPort;//UDP服务Port
    /**
     * Either copied as-is from a message or Intent, or built by
     * MediaParameter.getMediaSignallingData as local account + "_" + timestamp (account "a1" with
     * timestamp 42 gives "a1_42").
     */
    private String roomid;

    /**
     * Holds whatever array the setter receives; the model never allocates or resizes it.
     */
    private int [] localAudioInfo;


    private boolean isMicrophoneMute;       //设置成true，静音该链接
    private boolean isSpeakerphoneOn;       //设置成false，关闭扬声器


    public boolean isOffer() {
        return isOffer;
    }

    public void setOffer(boolean offer) {
        isOffer = offer;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public void setAccepted(boolean accepted) {
        isAccepted = accepted;
    }

    public boolean isToAccept() {
        return toAccept;
    }

    public void setToAccept(boolean toAccept) {
        this.toAccept = toAccept;
    }

    public String getLoaclAccount() {
        return loaclAccount;
    }

    public void setLoaclAccount(String loaclAccount) {
        this.loaclAccount = loaclAccount;
    }

    public String getRemoteAccount() {
        return remoteAccount;
    }

    public void setRemoteAccount(String remoteAccount) {
        this.remoteAccount = remoteAccount;
    }

    public boolean isAnswerAccepted() {
        return answerAccepted;
    }

    public void setAnswerAccepted(boolean answerAccepted) {
        this.answerAccepted = answerAccepted;
    }

    public boolean isReuseAudioManager() {
        return reuseAudioManager;
    }

    public void setReuseAudioManager(boolean reuseAudioManager) {
        this.reuseAudioManager = reuseAudioManager;
    }

    public boolean isInviteVideoByWebSocket() {
        return inviteVideoByWebSocket;
    }

    public void setInviteVideoByWebSocket(boolean inviteVideoByWebSocket) {
        this.inviteVideoByWebSocket = inviteVideoByWebSocket;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isAllType() {
        return allType;
    }

    public void setAllType(boolean allType) {
        this.allType = allType;
    }


    public String getUdpSrvIP() {
        return udpSrvIP;
    }

    public void setUdpSrvIP(String udpSrvIP) {
        this.udpSrvIP = udpSrvIP;
    }

    public int getUdpSrvPort() {
        return udpSrvPort;
    }

    public void setUdpSrvPort(int udpSrvPort) {
        this.udpSrvPort = udpSrvPort;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public boolean isToast() {
        return isToast;
    }

    public void setToast(boolean toast) {
        isToast = toast;
    }

    public boolean isCanceCall() {
        return isCanceCall;
    }

    public void setCanceCall(boolean canceCall) {
        isCanceCall = canceCall;
    }

    public boolean isRegUdp() {
        return isRegUdp;
    }

    public void setRegUdp(boolean regUdp) {
        isRegUdp = regUdp;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    /**
     * Declared among the accessors rather than with the other fields; it starts false and no code
     * in this class changes it.
     */
    private boolean isSwitchCamera;

    public boolean isSwitchCamera() {
        return isSwitchCamera;
    }

    public void setSwitchCamera(boolean switchCamera) {
        isSwitchCamera = switchCamera;
    }

    public boolean isWindow() {
        return isWindow;
    }

    public void setWindow(boolean window) {
        isWindow = window;
    }


    /**
     * Returns the stored array itself, so if the caller writes into the result, the model's
     * contents change too.
     */
    public int[] getLocalAudioInfo() {
        return localAudioInfo;
    }

    /**
     * Keeps the caller's array reference, and null is accepted; later changes the caller makes to
     * that array show up through the getter.
     */
    public void setLocalAudioInfo(int[] localAudioInfo) {
        this.localAudioInfo = localAudioInfo;
    }

    public boolean isMicrophoneMute() {
        return isMicrophoneMute;
    }

    public void setMicrophoneMute(boolean microphoneMute) {
        isMicrophoneMute = microphoneMute;
    }

    public boolean isSpeakerphoneOn() {
        return isSpeakerphoneOn;
    }

    public void setSpeakerphoneOn(boolean speakerphoneOn) {
        isSpeakerphoneOn = speakerphoneOn;
    }

    public boolean isNoSend() {
        return isNoSend;
    }

    public void setNoSend(boolean noSend) {
        isNoSend = noSend;
    }

    public boolean isShowMediaNotifiction() {
        return isShowMediaNotifiction;
    }

    public void setShowMediaNotifiction(boolean showMediaNotifiction) {
        isShowMediaNotifiction = showMediaNotifiction;
    }


}
