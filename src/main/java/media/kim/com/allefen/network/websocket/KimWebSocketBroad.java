/*
 * Receives websocket data broadcasts whose "msg" extra is a JSON string, and routes each by its
 * "type" field. Most types are re-broadcast under their own action. Offer results, cancels and
 * hang-ups go instead to the AudioControl or VideoControl handler when that call screen is not
 * open. Incoming offers are checked with UserHelper on a worker thread, then an audio or video
 * activity is started on the UI thread. The fields isCap, isClose and onlinenum carry state
 * between messages: a cancel or hang-up suppresses the next out-of-room notice, that notice
 * suppresses the next incoming offer, and online counts drive websocket reconnects.
 */
package media.kim.com.allefen.network.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.allefen.kimsdk.AudioControl;
import com.allefen.kimsdk.VideoControl;
import com.allefen.kimsdk.bean.MediaParameter;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.utils.AppUtils;
import com.ixvivex.kuliaobase.utils.GestureManager;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

import ixvivex.com.kimsdk.external.UserHelper;

import media.kim.com.allefen.network.CallManager;
import media.kim.com.allefen.network.DispatcherManger;
import media.kim.com.allefen.util.HandlerUtils;
import media.kim.com.allefen.util.JsonUtil;
import media.kim.com.allefen.util.MediaUtils;

public class KimWebSocketBroad extends BroadcastReceiver {

    private final static String TAG = "media:" + KimWebSocketBroad.class.getSimpleName();

    /**
     * Lazily created shared instance. The flags below are instance fields, so they are only shared
     * by code that uses this same object.
     */
    private static KimWebSocketBroad instance = null;

    public static KimWebSocketBroad getInstance() {
        if (instance == null) {
            instance = new KimWebSocketBroad();
        }
        return instance;
    }

    /**
     * Set when a cancel (type 11) or hang-up (type 13) is dispatched, or when a caller is rejected
     * with status 0. The next type 17 message consumes it instead of broadcasting out-of-room. It
     * is cleared when a call activity is launched, or when no call type is set and nothing was
     * dispatched.
     */
    public boolean isCap;
    public boolean isComeActivity;
    /**
     * Set by a type 17 message that was broadcast as out-of-room. getUserLegal then drops one
     * legal incoming offer and clears it. It is volatile because that read happens in an
     * asynchronous callback.
     */
    private volatile boolean isClose;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both KimParameter switches must be on, or every message is ignored.
        if (!KimParameter.getInstance().isBroadCast()) {
            return;
        }
        if (!KimParameter.getInstance().isBroadCastAv()) {
            return;
        }

        // Only this action is handled. "currentuserid" in the JSON is the peer id that several
        // branches compare with the stored remote account.
        if (intent.getAction().equals("com.allefen.websocket.data")) {
            String msg = intent.getStringExtra("msg");
            int type = JsonUtil.getRecValueByType(msg, "type");
            String userid = JsonUtil.getStrValueByKey(msg, "currentuserid");
            LogManager.IMMediaLog().file(TAG, "websocket onReceive--" + msg + "------");
            // A single Intent serves whichever branch runs; each branch sets its own action and
            // extras before sending.
            Intent regResult = new Intent();
            switch (type) {
                case 1:
                    regResult.setAction("com.allefen.websocket.reg.result");
                    regResult.putExtra("status", JsonUtil.getRecValueByType(msg, "status"));
                    regResult.putExtra("msg", msg);
                    context.sendBroadcast(regResult);
                    break;
                case 3:
                    // Offer results are ignored while media status is 1.
                    if (KimParameter.getInstance().getMediaStatus() == 1) {
                        return;
                    }
                    int status = JsonUtil.getRecValueByType(msg, "status");
                    regResult.setAction("com.allefen.websocket.audio.offer.result");
                    // A missing currentuserid forces status 2 into both the broadcast and the
                    // handler message.
                    if (!TextUtils.isEmpty(userid)) {
                        regResult.putExtra("status", status);
                    } else {
                        regResult.putExtra("status", 2);
                        status = 2;
                    }
                    regResult.putExtra("msg", msg);

                    // When the audio screen is not open and the call type is audio (1), the result
                    // goes to the audio handler as message 54 with the JSON, instead of a
                    // broadcast.
                    if (!AudioControl.getInstance().isOpenAudioActivity && KimParameter.getInstance().getTypeNumber() == 1) {
                        HandlerUtils.getInstance().sendMessageHandler(AudioControl.getInstance().audioControlHandler, status, msg, 54);
                    } else {
                        context.sendBroadcast(regResult);
                    }
                    break;
                // Types 4 and 8 are incoming offers. Unless media status is 1, the sender is
                // checked asynchronously, where 1 selects the audio path and 2 the video path.
                case 4:
                    String roomid = JsonUtil.getStrValueByKey(msg, "roomid");
                    if (KimParameter.getInstance().getMediaStatus() == 1) {
                        return;
                    }
                    getUserLegal(context, msg, userid, regResult, 1);
                    break;
                case 8:
                    String roomid1 = JsonUtil.getStrValueByKey(msg, "roomid");

                    if (KimParameter.getInstance().getMediaStatus() == 1) {
                        return;
                    }
                    getUserLegal(context, msg, userid, regResult, 2);
                    break;
                // Mirrors type 3 for video: call type 2, VideoControl, and handler message 55.
                case 7:
                    if (KimParameter.getInstance().getMediaStatus() == 1) {
                        return;
                    }
                    int status1 = JsonUtil.getRecValueByType(msg, "status");
                    regResult.setAction("com.allefen.websocket.video.offer.result");
                    if (!TextUtils.isEmpty(userid)) {
                        regResult.putExtra("status", status1);
                    } else {
                        regResult.putExtra("status", 2);
                        status1 = 2;
                    }
                    regResult.putExtra("msg", msg);
                    if (!VideoControl.getInstance().isOpenVideoActivity && KimParameter.getInstance().getTypeNumber() == 2) {
                        HandlerUtils.getInstance().sendMessageHandler(VideoControl.getInstance().videoControlHandler, status1, msg, 55);
                    } else {
                        context.sendBroadcast(regResult);
                    }
                    break;
                // The cancel is acted on only when currentuserid and the stored remote account are
                // both set and equal. A different sender returns early, and a missing id just
                // breaks. Past this check "isclose" is therefore always true.
                case 11:
                    if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(KimParameter.getInstance().getRemoteAccount())) {
                        if (!(userid.equals(KimParameter.getInstance().getRemoteAccount()))) {
                            return;
                        }
                    } else {
                        break;
                    }

                    // Handler message 19 goes to whichever control's screen is closed and matches
                    // the call type. Otherwise the cancel is broadcast, or isCap is undone if no
                    // call type is set.
                    isCap = true;
                    regResult.setAction("com.allefen.websocket.offer.cancel");
                    regResult.putExtra("msg", msg);
                    regResult.putExtra("isclose", userid.equals(KimParameter.getInstance().getRemoteAccount()));
                    if (!AudioControl.getInstance().isOpenAudioActivity && KimParameter.getInstance().getTypeNumber() == 1) {
                        HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 19);
                    } else if (!VideoControl.getInstance().isOpenVideoActivity && KimParameter.getInstance().getTypeNumber() == 2) {
                        HandlerUtils.getInstance().sendHandler(VideoControl.getInstance().videoControlHandler, 19);
                    } else if (KimParameter.getInstance().getTypeNumber() != 0) {
                        context.sendBroadcast(regResult);
                    } else {
                        isCap = false;
                    }
                    break;
                case 18:
                    // The online count is stored both here, for the delayed reconnect, and in
                    // KimParameter, for the type 98 and offer checks.
                    onlinenum = JsonUtil.getRecValueByType(msg, "onlinenum");
                    regResult.setAction("com.allefen.websocket.noticeall.onlinenum");
                    regResult.putExtra("msg", msg);
                    context.sendBroadcast(regResult);
                    KimParameter.getInstance().setOnlinenum(onlinenum);

                    // With exactly one user online, a reconnect is scheduled unless that user's id
                    // equals the local account.
                    if (onlinenum == 1) {
                        String userId = JsonUtil.getArrayValueByKey(msg, "onlineids");
                        if (!userId.equals(KimParameter.getInstance().getLocalAccount())) {
                            getConenctWebSocket();
                        }
                    }
                    break;
                case 16:
                    regResult.setAction("com.allefen.websocket.change2audio.talk");
                    regResult.putExtra("msg", msg);
                    context.sendBroadcast(regResult);
                    break;
                case 17:
                    // Example: a type 11 then a type 17 gives one cancel dispatch and no
                    // out-of-room broadcast, leaving isCap and isClose both false. A lone type 17
                    // broadcasts and leaves isClose true.
                    isClose = false;
                    if (!isCap) {
                        regResult.setAction("com.allefen.websocket.out.room");
                        regResult.putExtra("msg", msg);
                        context.sendBroadcast(regResult);
                        isClose = true;
                    } else {
                        isCap = false;
                    }
                    break;
                case 22:
                    regResult.setAction("com.allefen.websocket.receive.audio");
                    regResult.putExtra("msg", msg);
                    context.sendBroadcast(regResult);
                    break;
                case 24:
                    regResult.setAction("com.allefen.websocket.receive.video");
                    regResult.putExtra("msg", msg);
                    context.sendBroadcast(regResult);
                    break;
                case 14:
                    regResult.setAction("com.allefen.websocket.answer.swap.init");
                    context.sendBroadcast(regResult);
                    break;
                // Same sender check as type 11. Handler message 20 is used only while media status
                // is 1; otherwise the hang-up is broadcast whenever a call type is set.
                case 13:
                    if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(KimParameter.getInstance().getRemoteAccount())) {
                        if (!(userid.equals(KimParameter.getInstance().getRemoteAccount()))) {
                            return;
                        }
                    } else {
                        break;
                    }
                    isCap = true;
                    regResult.setAction("com.allefen.websocket.hang.up");
                    regResult.putExtra("msg", msg);
                    regResult.putExtra("isclose", userid.equals(KimParameter.getInstance().getRemoteAccount()));
                    if (KimParameter.getInstance().getMediaStatus() == 1) {
                        if (!AudioControl.getInstance().isOpenAudioActivity && KimParameter.getInstance().getTypeNumber() == 1) {
                            HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 20);
                        } else if (!VideoControl.getInstance().isOpenVideoActivity && KimParameter.getInstance().getTypeNumber() == 2) {
                            HandlerUtils.getInstance().sendHandler(VideoControl.getInstance().videoControlHandler, 20);
                        } else if (KimParameter.getInstance().getTypeNumber() != 0) {
                            context.sendBroadcast(regResult);
                        } else {
                            isCap = false;
                        }
                    } else {
                        if (KimParameter.getInstance().getTypeNumber() != 0) {
                            context.sendBroadcast(regResult);
                        } else {
                            isCap = false;
                        }
                    }

                    break;
                case 98:
                    // Without a local account the userid query parameter below would be empty, so
                    // the message is dropped.
                    if (TextUtils.isEmpty(KimParameter.getInstance().getLocalAccount())) {
                        return;
                    }
                    if (KimParameter.getInstance().getMediaStatus() != 1 && KimParameter.getInstance().getMediaStatus() != 2) {
                        // A reconnect happens when media status is neither 1 nor 2, and either no
                        // call type is set, the link is down, or the online count is not 2.
                        if (KimParameter.getInstance().getTypeNumber() == 0 || (!KimParameter.getInstance().isConnected() || KimParameter.getInstance().getOnlinenum() != 2)) {
                            CallManager.getInstance().closeWebscoket();
                            MediaParameter.getReturnSignallingData(msg);
                            String wsAddress = "ws://" + KimParameter.getInstance().getWebSocketSrvIP() + ":" + KimParameter.getInstance().getWebSocketSrvPort()
                                    + "/chat?userid=" + KimParameter.getInstance().getLocalAccount() + "&&roomid=" + KimParameter.getInstance().getRoomid();
                            CallManager.getInstance().connect(wsAddress);
                            DispatcherManger.replyRecWebSocketSrvIp(KimParameter.getInstance().getRemoteidRec(), KimParameter.getInstance().getWebSocketSrvIP(), KimParameter.getInstance().getWebSocketSrvPort(), KimParameter.getInstance().getTimestampRec());
                        }
                    }
                    break;
                case 42:
                    regResult.setAction("com.allefen.websocket.recivernetwork");
                    regResult.putExtra("msg", msg);
                    context.sendBroadcast(regResult);
                    break;
                case 44:
                    regResult.setAction("com.allefen.websocket.reciveranswernetwork");
                    regResult.putExtra("msg", msg);
                    context.sendBroadcast(regResult);
                    break;
                case 32:
                    regResult.setAction("com.allefen.websocket.reciversession");
                    regResult.putExtra("msg", msg);
                    context.sendBroadcast(regResult);
                    break;
                case 34:
                    regResult.setAction("com.allefen.websocket.reciveranswersession");
                    regResult.putExtra("msg", msg);
                    context.sendBroadcast(regResult);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Last online count from a type 18 message. It is volatile so the reconnect thread sees
     * updates made during its one-second wait.
     */
    volatile int onlinenum;

    /**
     * Runs UserHelper.isUserLegal off the receiver thread. Only status 1 leads to a call screen,
     * and then only if the link is up or two users are online. The screen is opened on the UI
     * thread, with type 1 for audio and 2 for video.
     */
    private void getUserLegal(Context context, String msg, String userid, Intent regResult, int type) {
        ThreadUtils.runOnThread(new ThreadUtils.ThreadCallBack() {
            @Override
            public void next() {
                UserHelper.isUserLegal(userid, new UserHelper.UserLegalCallback() {
                    @Override
                    public void onResult(int status) {
                        if (status == 1) {
                            if (KimParameter.getInstance().isConnected() || KimParameter.getInstance().getOnlinenum() == 2) {
                                // One legal offer arriving after an out-of-room broadcast is
                                // swallowed, and the flag is cleared for the next one.
                                if (isClose) {
                                    isClose = !isClose;
                                    return;
                                }
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (type == 1) {
                                            getAudio(context, msg, userid, regResult);
                                        } else if (type == 2) {
                                            getVideo(context, msg, userid);
                                        }
                                    }
                                });

                            }
                        } else if (status == 0) {
                            isCap = true;
                            LogManager.IMMediaLog().file(TAG, "黑名单忽略此请求");
                        }
                    }
                });
            }
        });
    }

    /**
     * Waits one second on a worker thread and reconnects only if onlinenum is still 1. A type 18
     * with another count arriving within that second therefore cancels the reconnect.
     */
    private void getConenctWebSocket() {
        ThreadUtils.runOnThread(new ThreadUtils.ThreadCallBack() {
            @Override
            public void next() {
                try {
                    Thread.sleep(1000);
                    if (onlinenum == 1) {
                        String wsAddress = "ws://" + KimParameter.getInstance().getWebSocketSrvIP() + ":" + KimParameter.getInstance().getWebSocketSrvPort()
                                + "/chat?userid=" + KimParameter.getInstance().getLocalAccount() + "&&roomid=" + KimParameter.getInstance().getRoomid();
                        CallManager.getInstance().connect(wsAddress);
                        DispatcherManger.replyRecWebSocketSrvIp(KimParameter.getInstance().getRemoteidRec(), KimParameter.getInstance().getWebSocketSrvIP(), KimParameter.getInstance().getWebSocketSrvPort(), KimParameter.getInstance().getTimestampRec());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the incoming audio call screen on the UI thread. It resets the audio state, broadcasts
     * the answer-receive action, and sets the call type to 1.
     */
    private void getAudio(Context context, String msg, String userid, Intent regResult) {
        // A background arrival is recorded with setComeActivity. If the call type is already
        // audio, a background offer stops here.
        if (AppUtils.isBackground()) {
            KimParameter.getInstance().setComeActivity(true);
        }

        if (KimParameter.getInstance().getTypeNumber() == 1) {
            if (AppUtils.isBackground()) {
                return;
            }
        }


        // Only offers whose JSON "userid" equals a non-empty local account proceed.
        String account = JsonUtil.getStrValueByKey(msg, "userid");
        if (!TextUtils.isEmpty(KimParameter.getInstance().getLocalAccount()) && account.equals(KimParameter.getInstance().getLocalAccount())) {
            // An audio activity already on the stack means the offer is already shown.
            if (MediaUtils.isStackActivity(KimParameter.getInstance().getGoAudioActivity())) {
                return;
            }
            // An active video call in media status 2 is moved to status 4 by an arriving audio
            // offer.
            if (KimParameter.getInstance().getMediaStatus() == 2 && KimParameter.getInstance().getTypeNumber() == 2) {
                KimParameter.getInstance().setMediaStatus(4);
            }
            // With gestures on, a background offer sets ignore-gesture and clears add-media once.
            // Otherwise add-media is set.
            if (GestureManager.getInstance().isOpenGesture()) {
                if (AppUtils.isBackground() && !GestureManager.getInstance().getIsIgnoreGesture()) {
                    GestureManager.getInstance().setIsIgnoreGesture(true);
                    GestureManager.getInstance().setAddMedia(false);
                } else {
                    GestureManager.getInstance().setAddMedia(true);
                }
            }

            // The audio screen state and isCap are reset, and the caller is stored as remote
            // account, before the activity is launched.
            AudioControl.getInstance().isOpenAudioActivity = false;
            AudioControl.getInstance().audioTime = 0;
            isCap = false;
            KimParameter.getInstance().setRemoteAccount(userid);

            regResult.setAction("com.allefen.websocket.audio.answer.receive");
            regResult.putExtra("msg", msg);
            context.sendBroadcast(regResult);

            Intent intent = new Intent(context, KimParameter.getInstance().getGoAudioActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("msg", msg);
            intent.putExtra("isOffer", false);
            // During a phone call the activity is not started, but the call type still becomes 1
            // and handler message 42 is still sent.
            if (!KimParameter.getInstance().isPhoneCall()) {
                context.startActivity(intent);
            }
            KimParameter.getInstance().setTypeNumber(1);
            HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 42);
        }
    }

    /**
     * Like getAudio, but for video. It returns while media status is 3, sends no answer broadcast,
     * and leaves media status unchanged.
     */
    private void getVideo(Context context, String msg, String userid) {
        if (AppUtils.isBackground()) {
            KimParameter.getInstance().setComeActivity(true);
        }

        if (KimParameter.getInstance().getMediaStatus() == 3) {
            return;
        }

        // A background offer while the call type is already video stops here.
        if (KimParameter.getInstance().getTypeNumber() == 2) {
            if (AppUtils.isBackground()) {
                return;
            }
        }

        String account = JsonUtil.getStrValueByKey(msg, "userid");
        // Only offers whose JSON "userid" equals a non-empty local account proceed; a video
        // activity already on the stack ends it.
        if (!TextUtils.isEmpty(KimParameter.getInstance().getLocalAccount()) && account.equals(KimParameter.getInstance().getLocalAccount())) {
            if (MediaUtils.isStackActivity(KimParameter.getInstance().getGoVideoActivity())) {
                return;
            }

            if (GestureManager.getInstance().isOpenGesture()) {
                if (AppUtils.isBackground() && !GestureManager.getInstance().getIsIgnoreGesture()) {
                    GestureManager.getInstance().setIsIgnoreGesture(true);
                    GestureManager.getInstance().setAddMedia(false);
                } else {
                    GestureManager.getInstance().setAddMedia(true);
                }
            }

            // Resets the video screen state and isCap, and records the caller as remote account.
            VideoControl.getInstance().isOpenVideoActivity = false;
            VideoControl.getInstance().videoTime = 0;
            isCap = false;
            KimParameter.getInstance().setRemoteAccount(userid);

            Intent intent = new Intent(context, KimParameter.getInstance().getGoVideoActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("msg", msg);
            intent.putExtra("isOffer", false);
            // During a phone call the activity is skipped, but the call type still becomes 2 and
            // message 42 still goes to the video handler.
            if (!KimParameter.getInstance().isPhoneCall()) {
                context.startActivity(intent);
            }

            KimParameter.getInstance().setTypeNumber(2);
            HandlerUtils.getInstance().sendHandler(VideoControl.getInstance().videoControlHandler, 42);
        }
    }


}
