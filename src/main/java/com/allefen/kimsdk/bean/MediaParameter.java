/*
 * Static helpers that copy call setup values from an Intent or a JSON signalling string into a
 * MediaModel, the shared KimParameter singleton, or an AVClient. A room id is always a user id
 * joined to a timestamp with "_". When data comes from received signalling, the remote id is used;
 * when the call is set up locally, the model's local account is used. getMediaSignallingData reads
 * loaclAccount, so one of the Intent loaders that sets it must run first.
 */
package com.allefen.kimsdk.bean;

import android.content.Intent;

import com.allefen.kimsdk.kimchat.KimParameter;

import media.kim.com.allefen.mediacontrol.AVClient;
import media.kim.com.allefen.util.JsonUtil;

public class MediaParameter {
    private static final String TAG = "media:" + MediaParameter.class.getSimpleName();

    /**
     * Saves the server address, port, timestamp and remote id into the singleton, then builds the
     * room id from the values it just saved. For example, remoteid "u7" with timestamp 1700 gives
     * the room id "u7_1700".
     */
    public static void getReturnSignallingData(String data){
        KimParameter.getInstance().setWebSocketSrvIP(JsonUtil.getStrValueByKey(data,"webSocketSrvIP"));
        KimParameter.getInstance().setWebSocketSrvPort(JsonUtil.getRecValueByType(data,"webSocketSrvPort"));
        KimParameter.getInstance().setTimestampRec(JsonUtil.getRecLValueByType(data,"timestamp"));

        KimParameter.getInstance().setRemoteidRec(JsonUtil.getStrValueByKey(data,"remoteid"));

        String roomid = KimParameter.getInstance().getRemoteidRec()+"_"+KimParameter.getInstance().getTimestampRec();
        KimParameter.getInstance().setRoomid(roomid);
    }

    /**
     * Builds the same "remoteid_timestamp" string as getReturnSignallingData but has no side
     * effects: it does not touch the singleton.
     */
    public static String getRoomid(String data) {
        return JsonUtil.getStrValueByKey(data,"remoteid")+"_"+JsonUtil.getRecLValueByType(data,"timestamp");
    }

    /**
     * Sets only the accounts, flags and call time; the UDP and room fields keep their earlier
     * values. Missing boolean extras default to false except isOffer, which defaults to true, and
     * a missing start time becomes 0.
     */
    public static void getAudioParameterData(Intent intent, MediaModel model) {
        model.setRemoteAccount(intent.getStringExtra("remoteId"));
        model.setLoaclAccount(intent.getStringExtra("localId"));
        model.setOffer(intent.getBooleanExtra("isOffer", true));
        model.setInviteVideoByWebSocket(intent.getBooleanExtra("inviteVideoByWebSocket", false));
        model.setAccepted(intent.getBooleanExtra("isAccepted", false));
        model.setToAccept(intent.getBooleanExtra("toAccept", false));
        model.setAnswerAccepted(intent.getBooleanExtra("answerAccepted", false));
        model.setReuseAudioManager(intent.getBooleanExtra("reuseAudioManager", false));
        model.setCallTime(intent.getLongExtra("startTalkTime", 0));
        model.setNoSend(intent.getBooleanExtra("isNoSend", false));
    }

    /**
     * Takes the remote account from "currentuserid" and the local account from "userid", so the
     * message's own sender and receiver fields decide which side is which. The remote audio format
     * (sample, channels, bitdeep) goes straight to avClient and is not stored in the model.
     */
    public static void setAudioOfferData(String msg, MediaModel model, AVClient avClient) {
        model.setRemoteAccount(JsonUtil.getStrValueByKey(msg, "currentuserid"));
        model.setLoaclAccount(JsonUtil.getStrValueByKey(msg, "userid"));
        model.setUdpSrvIP(JsonUtil.getStrValueByKey(msg, "udpSrvIP"));
        model.setUdpSrvPort(JsonUtil.getRecValueByType(msg, "udpSrvPort"));
        model.setNumber(JsonUtil.getRecValueByType(msg, "number"));
        model.setRoomid(JsonUtil.getStrValueByKey(msg, "roomid"));
        avClient.setRemoteAudioInfo(JsonUtil.getMediaInfo(msg,"audioinfo","sample","channels","bitdeep"));
    }

    /**
     * Missing string extras leave the IP and room id null, and missing int extras set the port and
     * number to -1.
     */
    public static void getAudioOfferData(Intent intent, MediaModel model) {
        model.setUdpSrvIP(intent.getStringExtra("udpSrvIP"));
        model.setUdpSrvPort(intent.getIntExtra("udpSrvPort", -1));
        model.setNumber(intent.getIntExtra("number", -1));
        model.setRoomid(intent.getStringExtra("roomid"));
    }

    /**
     * Whatever loaclAccount holds right now becomes the room id prefix. If it is still null, Java
     * string concatenation gives "null_" + timestamp. The finished id is written to both the model
     * and the singleton so the two agree.
     */
    public static void getMediaSignallingData(String webSocketSrvIP,int webSocketSrvPort,long timestamp,MediaModel model){ //设置信令参数
        KimParameter.getInstance().setWebSocketSrvIP(webSocketSrvIP);
        KimParameter.getInstance().setWebSocketSrvPort(webSocketSrvPort);
        KimParameter.getInstance().setTimestampRec(timestamp);
        model.setRoomid(model.getLoaclAccount() + "_" + timestamp);

        KimParameter.getInstance().setRoomid(model.getRoomid());

    }

    /**
     * Loads only the two account ids; every other field of the model is left unchanged.
     */
    public static void getVideoParameterData(Intent intent, MediaModel model) {
        model.setRemoteAccount(intent.getStringExtra("remoteId"));
        model.setLoaclAccount(intent.getStringExtra("localId"));
    }

    /**
     * Works like setAudioOfferData, but also passes the remote video format (sample, width,
     * height) to avClient before the audio format.
     */
    public static void getVideoOfferData(String msg, MediaModel model, AVClient avClient) {
        model.setRemoteAccount(JsonUtil.getStrValueByKey(msg, "currentuserid"));
        model.setLoaclAccount(JsonUtil.getStrValueByKey(msg, "userid"));
        model.setUdpSrvIP(JsonUtil.getStrValueByKey(msg, "udpSrvIP"));
        model.setUdpSrvPort(JsonUtil.getRecValueByType(msg, "udpSrvPort"));
        model.setNumber(JsonUtil.getRecValueByType(msg, "number"));
        model.setRoomid(JsonUtil.getStrValueByKey(msg, "roomid"));
        avClient.setRemoteVideoInfo(JsonUtil.getMediaInfo(msg,"videoinfo","sample","width","height"));
        avClient.setRemoteAudioInfo(JsonUtil.getMediaInfo(msg,"audioinfo","sample","channels","bitdeep"));
    }

}
