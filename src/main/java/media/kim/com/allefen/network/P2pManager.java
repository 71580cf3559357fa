/*
 * Drives the setup of a P2P media session through the native layer and reports the outcome to the
 * signaling and transport layers. createSession and openSession hand the request to
 * NativeP2pManager, with this object as the callback, and start a 15-second watchdog. The matching
 * onRec callback ends the watchdog; so does the watchdog itself when it fires, by acting as that
 * callback with code -1. On -1 the P2P message flag is cleared and NetManager falls back to
 * transport mode 1. On success the offer SDP is sent, or after an open an answer is sent, using
 * the accounts in the static mediaModel.
 */
package media.kim.com.allefen.network;

import com.allefen.kimsdk.bean.MediaModel;
import com.allefen.kimsdk.kimchat.KimParameter;

import java.util.Timer;

import media.kim.com.allefen.jnimanager.NativeP2pManager;
import media.kim.com.allefen.listener.ResultListener;
import media.kim.com.allefen.listener.StateListener;
import media.kim.com.allefen.util.TimeUtil;

public class P2pManager implements NativeP2pManager.MediaSessionRecListener {
    public static final String TAG = "media:" + P2pManager.class.getSimpleName();
    private static P2pManager mInstance;
    private Timer timer;
    private static MediaModel mediaModel;
    private TimeUtil timerUtils;

    /**
     * Keeps one shared instance but replaces the static mediaModel on every call, so callbacks use
     * the accounts from the latest call.
     */
    public static P2pManager getInstance(MediaModel model) {
        if (mInstance == null) {
            mInstance = new P2pManager();
        }
        mediaModel = model;
        return mInstance;
    }

    public void createSession(int roomType) {
        NativeP2pManager.getInstance().createSession(KimParameter.getInstance().getP2P_IP(),
                KimParameter.getInstance().getPort_p2pTop(),
                roomType, this);
        // Type 1 makes a timeout call onRecCreateMediaSession(-1, ...), which is the same failure
        // path a native error takes.
        startTimer(1);
    }


    @Override
    public void onRecCreateMediaSession(int code, String offer) {
        // Runs first so the watchdog cannot later fire a second, failing callback.
        stopTimer();
        if (code == -1) {
            KimParameter.getInstance().setISP2PMESSAGE(false);
            NetManager.getInstance().setTansportMode(1);
        } else {
            sendMessage(mediaModel.getLoaclAccount(), mediaModel.getRemoteAccount(), offer);
        }
    }

    public void openSession(String sdp) {
        NativeP2pManager.getInstance().openSession(sdp, this);
        startTimer(2);
    }


    @Override
    public void onRecOpenMediaSession(int code) {
        stopTimer();
        if (code == -1) {
            KimParameter.getInstance().setISP2PMESSAGE(false);
            NetManager.getInstance().setTansportMode(1);
        } else {
            // Sends the answer; any switch of transport mode happens only in its result callback.
            answerMessage(mediaModel.getLoaclAccount(), mediaModel.getRemoteAccount(), mediaModel.isOffer());
        }
    }

    /**
     * 发sdp
     * offer
     */
    private void sendMessage(String caller, String callee, String content) {
        CallManager.getInstance().sendSession(caller,
                callee, content,
                new ResultListener() {
                    @Override
                    public void onResult(boolean b, Object o) {

                    }
                });
    }

    /**
     * 发answer
     */
    private void answerMessage(String caller, String callee, boolean isOffer) {
        CallManager.getInstance().answerSessiom(caller, callee,
                new ResultListener() {
                    @Override
                    public void onResult(boolean b, Object o) {
                        // The switch depends only on ROLE and isOffer, not on the callback's
                        // arguments. ROLE 0 or 2 switches when isOffer is false, ROLE 1 switches
                        // when it is true, and any other ROLE leaves the transport unchanged.
                        if (KimParameter.getInstance().getROLE() == 0
                                || KimParameter.getInstance().getROLE() == 2) {
                            if (!isOffer) {
                                NetManager.getInstance().setTansportMode(2);
                                KimParameter.getInstance().setISP2PMESSAGE(true);
                            }
                        } else if (KimParameter.getInstance().getROLE() == 1) {
                            if (isOffer) {
                                NetManager.getInstance().setTansportMode(2);
                                KimParameter.getInstance().setISP2PMESSAGE(true);
                            }
                        }
                    }
                });
    }

    private void startTimer(final int type) {
        // Cancels an earlier watchdog, so at most one is pending for this instance.
        stopTimer();
        timerUtils = new TimeUtil();


        timer = timerUtils.startTime(15000L, new StateListener() {
            @Override
            public void onState(boolean isTimeOut) throws Exception {
                // stopTimer nulls this field, so a firing after a callback has already stopped the
                // watchdog is ignored.
                if (timerUtils != null) {
                    if (type == 1) {
                        onRecCreateMediaSession(-1, "创建失败");
                    } else if (type == 2) {
                        onRecOpenMediaSession(-1);
                    }
                }
            }
        });
    }

    private void stopTimer() {
        if (timerUtils != null) {
            timerUtils.cancel(timer);
            timerUtils = null;
        }
    }
}
