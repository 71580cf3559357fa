/*
 * Shared constants for the call SDK: string field names for call and media messages, audio
 * parameters, connection modes and int codes. The Handler codes include the ones KimClient posts
 * to the audio and video control handlers on logout, so a receiving handler tells messages apart
 * only by these values.
 */
package com.allefen.kimsdk.kimchat;

public class KimConstant {
    //接受单个noticeall的状态类型
    public static final String STATUS = "status";
    //*********************信息类型******************//
    public final static String TYPE = "type";
    /**
     * Key strings; the value, not the constant name, is the key itself, so changing a spelling
     * such as udpSrvIP changes which field is meant.
     */
    public final static String VIDEOINFO = "videoinfo";
    public final static String AUDIOINFO = "audioinfo";
    public final static String MEDIATYPE = "mediatype";
    public final static String SESSIONINFO = "sessioninfo";
    public final static String USERID = "userid";
    public final static String REMOTEID = "remoteid";
    public final static String CURRENTUSERID = "currentuserid";
    public final static String UDPSRVPORT = "udpSrvPort";
    public final static String UDPSRVIP = "udpSrvIP";
    public final static String WEBSOCKETSRCPORT = "webSocketSrvPort";
    public final static String WEBSCOKETSRVIP = "webSocketSrvIP";
    public final static String ROOMID = "roomid";
    public final static String NUMBER = "number";
    public final static String TIEMSTAMP = "timestamp";
    public final static String WIDTH = "width";
    public final static String HEIGHT = "height";
    public final static String BITDEEP = "bitdeep";
    public final static String SAMPLE = "sample";
    public final static String CHANNELS = "channels";


    public static final int m_iFrameSize = 320;
    // 声音占用采样采样率频率1S 采样8000次，每次是一个short类型的数据
    public static final int m_iSamplingRate = 8000;
    //采样信道
    public static final int LOCALSAMPLE = 240000;
    public static final int AUDIO_RCORD_SIZE_IN_BYTE = 2048;
    /**
     * Audio processing
     */
    // Enable AEC
    public static final boolean ISUSEAEC = true;
    /**
     * Upper bound of 3 WebSocket tries.
     */
    public static final int WEBSOCKET_MAXTRIES = 3;

    /**
     * The two connection modes; P2P_MODE and UDP_MODE must keep distinct values.
     */
    public static final int P2P_MODE = 2;
    public static final int UDP_MODE = 1;

    /***
     * 接收的类型
     ***/
    public static final int RECEIVE_CONNECT_SIGNAL = 98;
    /**
     * Receive types 98 and 99 sit apart from the Handler codes below, which run from 15 to 63.
     */
    public static final int NOTICEANSWER = 99;

    /*****************
     * Handler
     **********************************************/
    public static final int REFUSAL = 18;
    /**
     * Handler message codes; all values in this list are distinct, and a new code needs a value
     * not used here, since a handler switching on the code cannot tell two equal codes apart.
     */
    public static final int STOP_CALLE = 15;
    public static final int CANCEL = 19;

    public static final int HANGUP = 20;
    /***
     * 接受消息，更新UI，例如计时的变化
     ***/
    public static final int UPDATEUI = 22;
    public static final int XINGLINGTISHI = 23;
    public static final int UDPREGISTER = 24; //注册后面开启线程
    public static final int CAMEFILE = 25; //相机返回
    public static final int AUDIOFILE = 26; //音频或者文件返回
    public static final int PAEMERFILE = 27; //文件请求权限返回
    public static final int AGREEFILE = 28; //同意文件传输
    public static final int RESTSEND = 30; //重传命令返回
    public static final int CHANGEAUDIO = 33; //切换音频请求的消息
    public static final int CHNAGEFAILE = 34; //失败

    public static final int TIMEOUTHANDLER = 35;
    public static final int BTOKENNETHANDLER = 36;
    public static final int NNETHANDLER = 37;

    public static final int HTTPUDP = 39;
    public static final int SOCKETREST = 40;
    public static final int SOCKETSTOP = 41;
    public static final int MEDIAACTIVITY = 42;
    public static final int COMEACTIVITY = 43;
    public static final int COMEPHONE = 46;
    public static final int CAMAPERSSION = 47;
    public static final int TIMER = 48;
    public static final int CANCELTIMER = 49;
    public static final int NONETWORK = 50;
    public static final int NONETWORKCLOSE = 51;
    public static final int NOCALL = 52;
    public static final int NOCALLCLOASE = 53;
    public static final int NOAUDIO = 54;
    public static final int NOVIDEO = 55;
    /**
     * Posted by KimClient.outConnectLogin to close a running audio or video call before the socket
     * is closed.
     */
    public static final int KISSAUDIO = 58;
    public static final int KISSVIDEO = 59;
    public static final int PVIDEOTOAUDIO = 60;
    public static final int SHOWNONOTIFICTION = 62;
    public static final int CHANGENETWORK = 63;

}
