/*
 * Sends call-signaling messages over a WebSocket. Each outgoing method builds a JSON body with
 * JsonUtil and passes it to WebSocketManager.sendMsgResult with a numeric serial and the caller's
 * ResultListener. Most requests use a fixed serial. Hangup, cancel and the two answers instead
 * join a message-type prefix with mediaType or status and parse the result as an int. One lazily
 * created instance holds two values, isSendMessage and sendTime. Only the two call-placing methods
 * set them, and callers read them back through the getters.
 */
package media.kim.com.allefen.network;

import media.kim.com.allefen.listener.ResultListener;
import media.kim.com.allefen.network.websocket.WebSocketManager;
import media.kim.com.allefen.util.JsonUtil;
import media.kim.com.allefen.util.LogUtils;
import media.kim.com.allefen.util.MediaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CallManager {

    private static final String TAG = "media:" + CallManager.class.getSimpleName();
    /**
     * Set to true by makeVideoCall and makeAudioCall. Only setSendMessage can set it back to
     * false.
     */
    private boolean isSendMessage;
    /**
     * Wall-clock milliseconds taken right after the last video or audio call request was handed to
     * WebSocketManager.
     */
    private long sendTime;

    public boolean isSendMessage() {
        return isSendMessage;
    }

    public void setSendMessage(boolean sendMessage) {
        isSendMessage = sendMessage;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile CallManager mInstance = null;

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static CallManager getInstance() {
        if (mInstance == null) {
            synchronized (CallManager.class) {
                if (mInstance == null) {
                    mInstance = new CallManager();
                }
            }
        }
        return mInstance;
    }

    private CallManager() {
    }

    public void connect(String url) {
        // Passes 3 as maxRC.
        connect(url, 3);
    }

    /**
     * @param url 链接地址
     */
    public void connect(String url, int maxRC) {
        try {
            // Any exception raised while creating the client is only logged, so a failed connect
            // returns normally and gives the caller no signal.
            WebSocketManager.geWebSocketClient(url, maxRC);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    public void register(String userid) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Type 0 marks the registration message. The JSON goes through send rather than
            // sendMsgResult, so no serial or listener goes with it. Nothing is sent if put throws.
            jsonObject.put("type", 0).put("userid", userid);
            WebSocketManager.send(jsonObject.toString());
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }

    }

    public void change2AudioTalk(String fromId, String answerId, ResultListener resultListener) {
        String bsSimpleBody = JsonUtil.getSimple(15, fromId, answerId);
        // 15 is both the message type inside the body and the serial the result is keyed by.
        WebSocketManager.sendMsgResult(bsSimpleBody, 15, resultListener);
    }

    public void hangup(String fromId, String answerId, int mediaType, ResultListener resultListener) {
        // 回调序号为消息类型拼接 mediaType
        String serial = "12" + mediaType;
        String bsSimpleBody = JsonUtil.getOver(12, fromId, answerId, mediaType);
        // Example: mediaType 7 gives serial "127", so 127. With prefixes 12 and 10, mediaType must be
        // between 0 and 99999999. A negative mediaType such as -5 gives "12-5", and a larger one
        // overflows int; both make Integer.valueOf throw NumberFormatException.
        WebSocketManager.sendMsgResult(bsSimpleBody, Integer.valueOf(serial), resultListener);
    }

    public void cancel(String fromId, String answerId, int mediaType, ResultListener resultListener) {
        String serial = "10" + mediaType;
        // Same scheme as hangup with prefix 10. For example, mediaType 1 gives "101", so the
        // serial is 101.
        String bsSimpleBody = JsonUtil.getOver(10, fromId, answerId, mediaType);
        WebSocketManager.sendMsgResult(bsSimpleBody, Integer.valueOf(serial), resultListener);
    }

    public void makeVideoCall(String fromId, String answerId, int sample, int width,
                              int height, int dsample, int channels, int bitdeep,
                              String udpSrvIP, int udpSrvPort, String roomid, int number,
                              ResultListener resultListener) {
        // MediaUtils adjusts the requested size. Element 0 goes into the body as width and element
        // 1 as height.
        int[] windowSize = MediaUtils.getWindowSize(width, height);
        String bsCallReqVideoBody = JsonUtil.getReqVideo(fromId, answerId, sample,
                windowSize[0], windowSize[1], dsample, channels,
                bitdeep, udpSrvIP, udpSrvPort, roomid, number);
        // Serial 6. The flag and timestamp are set only after the request is handed off, so
        // sendTime marks when the request went out.
        WebSocketManager.sendMsgResult(bsCallReqVideoBody, 6, resultListener);
        setSendMessage(true);
        setSendTime(System.currentTimeMillis());
    }

    public void makeVideoAnswer(int status, String answerId, String fromId, int sample,
                                int width, int height, int dsample, int channels,
                                int bitdeep, String roomid, int number,
                                ResultListener resultListener) {

        int[] windowSize = MediaUtils.getWindowSize(width, height);
        // The "92" prefix limits status to 0..9999999; "92" followed by eight digits is above
        // Integer.MAX_VALUE.
        String serial = "92" + status;
        String bsCallAnswerReqVideoBody = JsonUtil.getAnswerVideo(status, answerId, fromId, sample,
                windowSize[0], windowSize[1], dsample, channels, bitdeep, roomid, number);
        WebSocketManager.sendMsgResult(bsCallAnswerReqVideoBody, Integer.valueOf(serial), resultListener);

    }

    public void makeAudioCall(String fromId, String answerId, int[] audioInfo,
                              String udpSrvIP, int udpSrvPort, String roomid, int number,
                              ResultListener resultListener) {

        // audioInfo must hold at least three values. Unlike makAudioAnswer, a null array here throws
        // NullPointerException.
        String bsCallReqAudioBody = JsonUtil.getReqAudio(fromId, answerId, audioInfo[0], audioInfo[1],
                audioInfo[2], udpSrvIP, udpSrvPort, roomid, number);
        // Serial 2. After that, the same flag and timestamp are set as in makeVideoCall.
        WebSocketManager.sendMsgResult(bsCallReqAudioBody, 2, resultListener);
        setSendMessage(true);
        setSendTime(System.currentTimeMillis());
    }

    public void makAudioAnswer(int status, String answerId, String fromId, int[] audioInfo,
                               String roomid, int number, ResultListener resultListener) {
        // Same range rule as the video answer: with "52", status must be 0..9999999.
        String serial = "52" + status;
        // A null audioInfo array answers with all three values set to 0.
        if (audioInfo == null) {
            // The null and non-null branches differ only in the three audio values, and both use
            // the same serial.
            String bsCallAnswerReqAudioBody = JsonUtil.getAnswerAndio(status, answerId, fromId,
                    0, 0, 0, roomid, number);
            WebSocketManager.sendMsgResult(bsCallAnswerReqAudioBody, Integer.valueOf(serial), resultListener);
        } else {
            String bsCallAnswerReqAudioBody = JsonUtil.getAnswerAndio(status, answerId, fromId,
                    audioInfo[0], audioInfo[1], audioInfo[2], roomid, number);
            WebSocketManager.sendMsgResult(bsCallAnswerReqAudioBody, Integer.valueOf(serial), resultListener);
        }

    }

    public void sendSession(String offerid, String answerid, String sdp, ResultListener resultListener) {
        String sendSession = JsonUtil.sendSession(offerid, answerid, sdp);
        // The session and network exchanges use fixed serials: 31 send session, 33 answer session,
        // 41 send network, 43 answer network.
        WebSocketManager.sendMsgResult(sendSession, 31, resultListener);
    }

    public void answerSessiom(String offerid, String answerid, ResultListener resultListener) {
        String answerSessiom = JsonUtil.answerSessiom(offerid, answerid);
        WebSocketManager.sendMsgResult(answerSessiom, 33, resultListener);
    }

    public void sendNetWork(String offerid, String answerid, ResultListener resultListener) {
        String iceCandidateOffer = JsonUtil.sendNetWork(offerid, answerid);
        WebSocketManager.sendMsgResult(iceCandidateOffer, 41, resultListener);
    }

    public void answerNetWork(String offerid, String answerid, ResultListener resultListener) {
        String getAnswerIceCandidate = JsonUtil.answerNetwork(offerid, answerid);
        WebSocketManager.sendMsgResult(getAnswerIceCandidate, 43, resultListener);
    }

    /**
     * 关闭websocket连接
     */
    public void closeWebscoket() {
        // Passes 1 to colse. Nothing here clears isSendMessage or sendTime on close.
        WebSocketManager.colse(1);
    }
}
