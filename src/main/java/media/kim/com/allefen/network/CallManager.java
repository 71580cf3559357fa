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
    private boolean isSendMessage;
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
     * volatile is required by the double-checked locking below; without it another thread could
     * see a non-null reference to a CallManager that is not yet fully constructed.
     */
    private static volatile CallManager mInstance = null;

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

    /**
     * Uses 3 as maxRC when the caller gives no value.
     */
    public void connect(String url) {
        connect(url, 3);
    }

    /**
     * @param url 链接地址
     */
    public void connect(String url, int maxRC) {
        // A failure to create the socket client is only logged, so the caller gets no signal that
        // connect failed.
        try {
            WebSocketManager.geWebSocketClient(url, maxRC);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    public void register(String userid) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Message type 0 registers this user on the socket; a JSONException skips the send
            // entirely.
            jsonObject.put("type", 0).put("userid", userid);
            WebSocketManager.send(jsonObject.toString());
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }

    }

    public void change2AudioTalk(String fromId, String answerId, ResultListener resultListener) {
        String bsSimpleBody = JsonUtil.getSimple(15, fromId, answerId);
        WebSocketManager.sendMsgResult(bsSimpleBody, 15, resultListener);
    }

    public void hangup(String fromId, String answerId, int callid, ResultListener resultListener) {
        // 回调序号为消息类型拼接 callid
        String serial = "12" + callid;
        String bsSimpleBody = JsonUtil.getOver(12, fromId, answerId, callid);
        // Example: callid 7 gives serial "127", so 127. With prefixes 12 and 10, callid must be
        // between 0 and 99999999. A negative callid such as -5 gives "12-5", and a larger one
        // overflows int; both make Integer.valueOf throw NumberFormatException.
        WebSocketManager.sendMsgResult(bsSimpleBody, Integer.valueOf(serial), resultListener);
    }

    public void cancel(String fromId, String answerId, int callid, ResultListener resultListener) {
        String serial = "10" + callid;
        String bsSimpleBody = JsonUtil.getOver(10, fromId, answerId, callid);
        WebSocketManager.sendMsgResult(bsSimpleBody, Integer.valueOf(serial), resultListener);
    }

    public void makeVideoCall(String fromId, String answerId, int callid, int width,
                              int height, int connectType, int protocolNum, int kbps,
                              String ipinfo, int ajusttype, String exinfo, int supporttype,
                              ResultListener resultListener) {
        // Only elements 0 and 1 of the adjusted size are used, as width and height.
        int[] windowSize = MediaUtils.getWindowSize(width, height);
        String bsCallReqVideoBody = JsonUtil.getReqVideo(fromId, answerId, callid,
                windowSize[0], windowSize[1], connectType, protocolNum,
                kbps, ipinfo, ajusttype, exinfo, supporttype);
        WebSocketManager.sendMsgResult(bsCallReqVideoBody, 6, resultListener);
        // The flag and timestamp are set only for outgoing call requests, after the request is
        // queued. Answers, hangup and cancel never touch them.
        setSendMessage(true);
        setSendTime(System.currentTimeMillis());
    }

    public void makeVideoAnswer(int callid, String answerId, String fromId, int resultCode,
                                int width, int height, int connectType, int kbps,
                                int protocolNum, String ipinfo, int supporttype,
                                ResultListener resultListener) {

        int[] windowSize = MediaUtils.getWindowSize(width, height);
        // The "92" prefix limits callid to 0..9999999; "92" followed by eight digits is above
        // Integer.MAX_VALUE.
        String serial = "92" + callid;
        String bsCallAnswerReqVideoBody = JsonUtil.getAnswerVideo(callid, answerId, fromId, resultCode,
                windowSize[0], windowSize[1], connectType, kbps, protocolNum, ipinfo, supporttype);
        WebSocketManager.sendMsgResult(bsCallAnswerReqVideoBody, Integer.valueOf(serial), resultListener);

    }

    public void makeAudioCall(String fromId, String answerId, int[] ints,
                              String ipinfo, int ajusttype, String exinfo, int supporttype,
                              ResultListener resultListener) {

        // ints must hold at least three values. Unlike makAudioAnswer, a null array here throws
        // NullPointerException.
        String bsCallReqAudioBody = JsonUtil.getReqAudio(fromId, answerId, ints[0], ints[1],
                ints[2], ipinfo, ajusttype, exinfo, supporttype);
        WebSocketManager.sendMsgResult(bsCallReqAudioBody, 2, resultListener);
        setSendMessage(true);
        setSendTime(System.currentTimeMillis());
    }

    public void makAudioAnswer(int callid, String answerId, String fromId, int[] ints,
                               String ipinfo, int supporttype, ResultListener resultListener) {
        // Same range rule as the video answer: with "52", callid must be 0..9999999.
        String serial = "52" + callid;
        // A null ints array answers with all three values set to 0.
        if (ints == null) {
            String bsCallAnswerReqAudioBody = JsonUtil.getAnswerAndio(callid, answerId, fromId,
                    0, 0, 0, ipinfo, supporttype);
            WebSocketManager.sendMsgResult(bsCallAnswerReqAudioBody, Integer.valueOf(serial), resultListener);
        } else {
            String bsCallAnswerReqAudioBody = JsonUtil.getAnswerAndio(callid, answerId, fromId,
                    ints[0], ints[1], ints[2], ipinfo, supporttype);
            WebSocketManager.sendMsgResult(bsCallAnswerReqAudioBody, Integer.valueOf(serial), resultListener);
        }

    }

    public void sendSession(String offerid, String answerid, String sdp, ResultListener resultListener) {
        String sendSession = JsonUtil.sendSession(offerid, answerid, sdp);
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
        // Always closes with code 1.
        WebSocketManager.colse(1);
    }
}
