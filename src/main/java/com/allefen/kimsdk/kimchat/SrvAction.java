/*
 * Action strings for the WebSocket and network events the SDK signals, one constant per event,
 * grouped into registration, call offers and answers, media data, hang-up and network changes. A
 * value identifies its event only while it differs from every other value here.
 */
package com.allefen.kimsdk.kimchat;

public class SrvAction {
    /**
     * All WebSocket actions share the com.allefen.websocket prefix; keep each full string unique.
     */
    public static final String NOTICE_ROOM_ONLINENUM = "com.allefen.websocket.noticeall.onlinenum"; //通知房间有无其他用户加入

    public static final String WEB_SOCKET_OPEN = "com.allefen.websocket.open"; //是不是开启了webscoket

    public static final String REG_RESLUT = "com.allefen.websocket.reg.result";
    public static final String SRV_RESLUT = "com.allefen.websocket.data";
    public static final String ANSWER_RESLUT = "com.allefen.websocket.answerdispatche";
    public static final String OFFER_CANCEL = "com.allefen.websocket.offer.cancel";//取消打电话

    /**
     * Video and audio offer results differ only in the video or audio segment.
     */
    public static final String VIDEO_OFFER_RESLUT = "com.allefen.websocket.video.offer.result";
    public static final String AUDIO_OFFER_RESLUT = "com.allefen.websocket.audio.offer.result";
    public static final String VIDEO_2_AUDIO_TALK = "com.allefen.websocket.change2audio.talk";

    public static final String ANSWER_SWAP_INIT = "com.allefen.websocket.answer.swap.init";

    public static final String AUDIO_ANSWER_RECERIVE ="com.allefen.websocket.audio.answer.receive";

    /**
     * Audio and video receive actions differ only by their last segment.
     */
    public static final String REC_AUDIO_DATA ="com.allefen.websocket.receive.audio";
    public static final String REC_VIDEO_DATA ="com.allefen.websocket.receive.video";
    //**********websocket idle//
    public static final String HANG_UP = "com.allefen.websocket.hang.up";
    public static final String CALLCROWDOUT = "com.allefen.websocket.crowdout";
    public static final String REMOTE_OUT_ROOM = "com.allefen.websocket.out.room";

    /*******网络的广播**********/
    public static final String CALLPHONE = "com.allefen.callphone";
    /**
     * CALLPHONE through NETWORK_CHANGE use only the com.allefen prefix; the receive-network and
     * session actions after them carry the websocket prefix again.
     */
    public static final String CALLCAMAPERSSION = "com.allefen.camperssion";
    public static final String NETWORK_NO = "com.allefen.networke.no";
    public static final String NETWORK_CHANGE = "com.allefen.networke.change";
    public static final String RECIVERNETWORK = "com.allefen.websocket.recivernetwork";
    public static final String RECIVERANSWERNETWORK = "com.allefen.websocket.reciveranswernetwork";
    public static final String RECIVERANSWERSESSION = "com.allefen.websocket.reciveranswersession";
    public static final String RECIVERSESSION = "com.allefen.websocket.reciversession";

    /**
     * Also outside the websocket prefix, like the network group above.
     */
    public static final String ALIVEACTIVITY = "com.allefen.aliveactivity";

}
