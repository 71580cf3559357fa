/*
 * Holds the process-wide settings and call state that the SDK classes share: server addresses and
 * ports, the activity classes to open for calls, login and account data, the media status and the
 * audio or video type. getInstance creates the object lazily on first use and setInstance can
 * replace it, so every reader sees whichever instance is current. The fields are plain with no
 * synchronization; KimClient and KimAvInside read and write them directly, and logout resets the
 * account fields.
 */
package com.allefen.kimsdk.kimchat;

public class KimParameter {

    private static KimParameter instance;
    /**
     * Read by KimAvInside both to check the top activity and as the target of the start intent, so
     * it must be set before getConnectVideo; goAudioActivity plays the same part for audio.
     */
    private Class<?> goVideoActivity;
    private Class<?> goAudioActivity;
    /**
     * Checked by KimClient.getKimConnectLogin: while false, login starts the keep-alive service
     * and resets typeNumber to 0.
     */
    private boolean isBroadCast;

    public static KimParameter getInstance() {
        if (instance == null) {
            instance = new KimParameter();
        }
        return instance;
    }

    private boolean isConnected = false;
    /**
     * 调试日志开关
     */
    private boolean DEBUG_LOG = true;
    /**
     * 调度服务器地址，默认直连
     */
    private String DISPATCHER_IP = "schedule.example";
    /**
     * 调度服务器端口，默认直连
     */
    private int port_dispatcherTop = 9003;
    /**
     * 音视频服务器地址
     */
    private String UDP_IP;
    /**
     * 音视频连接服务器端口
     */
    private int port_udpTop;
    /**
     * 音视频服务器地址 媒体服务器 stun地址
     */
    private String P2P_IP = "stun.example";
    /**
     * 音视频服务器端口 媒体服务器 stun端口
     */
    private int port_p2pTop = 3478;

    /**
     * 用于音视频连接
     */
    private String webSocketSrvIP;
    /**
     * KimAvInside sets this to -1 and the IP to null when it clears state before a new call.
     */
    private int webSocketSrvPort;

    public Class<?> getGoVideoActivity() {
        return goVideoActivity;
    }

    public void setGoVideoActivity(Class<?> goVideoActivity) {
        this.goVideoActivity = goVideoActivity;
    }

    public Class<?> getGoAudioActivity() {
        return goAudioActivity;
    }

    public void setGoAudioActivity(Class<?> goAudioActivity) {
        this.goAudioActivity = goAudioActivity;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        this.isConnected = connected;
    }

    /**
     * 调试日志开关
     */
    public boolean isDEBUG_LOG() {
        return DEBUG_LOG;
    }

    public void setDEBUG_LOG(boolean dEBUG_LOG) {
        DEBUG_LOG = dEBUG_LOG;
    }

    /**
     * 调度服务器地址
     */
    public String getDISPATCHER_IP() {
        return DISPATCHER_IP;
    }

    public void setDISPATCHER_IP(String dISPATCHER_IP) {
        DISPATCHER_IP = dISPATCHER_IP;
    }

    /**
     * 调度服务器端口
     */
    public int getPort_dispatcherTop() {
        return port_dispatcherTop;
    }

    public void setPort_dispatcherTop(int port_dispatcherTop) {
        this.port_dispatcherTop = port_dispatcherTop;
    }

    /**
     * 音视频服务器地址
     */
    public String getUDP_IP() {
        // Has no default, unlike the dispatcher and stun addresses, so it stays null and its port
        // 0 until set.
        return UDP_IP;
    }

    public void setUDP_IP(String uDP_IP) {
        UDP_IP = uDP_IP;
    }

    /**
     * 音视频服务器端口
     */
    public int getPort_udpTop() {
        return port_udpTop;
    }

    public void setPort_udpTop(int port_udpTop) {
        this.port_udpTop = port_udpTop;
    }

    /**
     * 音视频服务器地址
     */
    public String getP2P_IP() {
        return P2P_IP;
    }

    public void setP2P_IP(String p2p_IP) {
        P2P_IP = p2p_IP;
    }

    /**
     * 音视频服务器端口
     */
    public int getPort_p2pTop() {
        return port_p2pTop;
    }

    public void setPort_p2pTop(int port_p2pTop) {
        this.port_p2pTop = port_p2pTop;
    }

    public String getWebSocketSrvIP() {
        return webSocketSrvIP;
    }

    public void setWebSocketSrvIP(String webSocketSrvIP) {
        this.webSocketSrvIP = webSocketSrvIP;
    }

    public int getWebSocketSrvPort() {
        return webSocketSrvPort;
    }

    public void setWebSocketSrvPort(int webSocketSrvPort) {
        this.webSocketSrvPort = webSocketSrvPort;
    }

    /////////////////////房间//////////
    private String roomid;
    /**
     * roomid is set to null by KimAvInside before each outgoing call while mediaStatus is not 1.
     */
    private long timestampRec;
    private String remoteidRec;

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public long getTimestampRec() {
        return timestampRec;
    }

    public void setTimestampRec(long timestampRec) {
        this.timestampRec = timestampRec;
    }

    public String getRemoteidRec() {
        return remoteidRec;
    }

    public void setRemoteidRec(String remoteidRec) {
        this.remoteidRec = remoteidRec;
    }

    /**
     * 0:正常，1：通话中，2：语音来电,3:视频来电
     **/
    private int mediaStatus;

    /**
     * KimClient.callIng and KimAvInside both test this against 1, the in-call value in the note
     * above; 2 and 3 count as not in a call for those checks.
     */
    public int getMediaStatus() {
        return mediaStatus;
    }

    public void setMediaStatus(int mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    /**
     * Both default to true and are changed together by KimClient.setSoundSetting.
     */
    private boolean ISVOICE = true;
    private boolean ISSHOCK = true;

    public boolean isISVOICE() {
        return ISVOICE;
    }

    public void setISVOICE(boolean ISVOICE) {
        this.ISVOICE = ISVOICE;
    }

    public boolean isISSHOCK() {
        return ISSHOCK;
    }

    public void setISSHOCK(boolean ISSHOCK) {
        this.ISSHOCK = ISSHOCK;
    }

    private boolean isMessage = false;

    /**
     * Set to false on logout; KimClient.getSetStatus sets the broadcast flag again only while this
     * is true.
     */
    public boolean isMessage() {
        return isMessage;
    }

    public void setMessage(boolean isMessage) {
        this.isMessage = isMessage;
    }

    private boolean ISP2PMESSAGE;

    public boolean isISP2PMESSAGE() {
        return ISP2PMESSAGE;
    }

    public void setISP2PMESSAGE(boolean ISP2PMESSAGE) {
        this.ISP2PMESSAGE = ISP2PMESSAGE;
    }

    /**
     * 0:主叫 发起offer，1：被叫 提供答案; 2:外面叫进来
     **/
    private int ROLE = 0;

    public int getROLE() {
        return ROLE;
    }

    public void setROLE(int ROLE) {
        this.ROLE = ROLE;
    }

    public boolean isBroadCast() {
        return isBroadCast;
    }

    public void setBroadCast(boolean isBroadCast) {
        this.isBroadCast = isBroadCast;
    }

    //////////音频统计
    private int audioframenum;

    public int getAudioframenum() {
        return audioframenum;
    }

    public void setAudioframenum(int audioframenum) {
        this.audioframenum = audioframenum;
    }

    private int videoframenum;

    public int getVideoframenum() {
        return videoframenum;
    }

    public void setVideoframenum(int videoframenum) {
        this.videoframenum = videoframenum;
    }

    private boolean isPhoneCall;

    public boolean isPhoneCall() {
        return isPhoneCall;
    }

    public void setPhoneCall(boolean phoneCall) {
        isPhoneCall = phoneCall;
    }

    private String localAccount;
    private String remoteAccount;

    /**
     * Set on login, read by logout to cancel the dispatcher registration, then set to an empty
     * string.
     */
    public String getLocalAccount() {
        return localAccount;
    }

    public void setLocalAccount(String localAccount) {
        this.localAccount = localAccount;
    }

    public String getRemoteAccount() {
        return remoteAccount;
    }

    public void setRemoteAccount(String remoteAccount) {
        this.remoteAccount = remoteAccount;
    }

    /****表示当前是音频还是视频*****/
    private int typeNumber;

    /**
     * KimClient.outConnectLogin treats 1 as audio and 2 as video; login sets it to 0 when it has
     * to start the service.
     */
    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    /****是否开启了广播*****/
    private boolean isBroadCastAv;

    /**
     * Set to true by startServiceContent, getKimConnectLogin and getSetStatus.
     */
    public boolean isBroadCastAv() {
        return isBroadCastAv;
    }

    public void setBroadCastAv(boolean broadCastAv) {
        isBroadCastAv = broadCastAv;
    }

    /**
     * Replaces the shared object for all later getInstance calls; passing null makes the next
     * getInstance build a fresh one with every field at its default.
     */
    public static void setInstance(KimParameter instance) {
        KimParameter.instance = instance;
    }
    private int onlinenum;

    public int getOnlinenum() {
        return onlinenum;
    }

    public void setOnlinenum(int onlinenum) {
        this.onlinenum = onlinenum;
    }

    private boolean isComeActivity;

    public boolean isComeActivity() {
        return isComeActivity;
    }

    public void setComeActivity(boolean comeActivity) {
        isComeActivity = comeActivity;
    }
}
