/*
 * Public entry point of the SDK for setup, login, outgoing calls and logout. init must run first:
 * it keeps the application context, prepares SharedPreferences and starts the keep-alive service.
 * Login stores the account and opens the WebSocket connection through KimConnectManager;
 * getConnectAudio and getConnectVideo hand a call to KimAvManager with type 0 or 1. Call and login
 * state lives in the KimParameter singleton, which these methods read and write, and logout clears
 * the account fields, stops the service and closes the socket.
 */
package com.allefen.kimsdk.kimchat;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.allefen.kimsdk.AudioControl;
import com.allefen.kimsdk.VideoControl;
import com.allefen.kimsdk.kimavd.KimAvManager;
import com.allefen.kimsdk.kimavd.KimMessageCallBack;
import com.allefen.kimsdk.kimconnect.KimConnectCallBack;
import com.allefen.kimsdk.kimconnect.KimConnectManager;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.utils.Utils;

import media.kim.com.allefen.network.DispatcherManger;
import media.kim.com.allefen.network.websocket.WebSocketManager;
import media.kim.com.allefen.service.DaemonEnv;
import media.kim.com.allefen.service.KeepService;
import media.kim.com.allefen.util.HandlerUtils;
import media.kim.com.allefen.util.SharedPreferencesUtils;

public class KimClient {
    public static final String TAG = "media:KimClient";
    private Context mContext;

    private static KimClient instance;

    private KimClient() {
    }

    public static KimClient getInstance() {
        if (instance == null) {
            instance = new KimClient();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        SharedPreferencesUtils.initSharedPreferences(mContext);
        startServiceContent();
    }

    /**
     * Returns true when no call is in progress (mediaStatus not 1); both branches give the same
     * result, so typeNumber only shows up in the log line.
     */
    public boolean isCall() {
        LogManager.IMMediaLog().file(TAG, "isCall" + KimParameter.getInstance().getTypeNumber() + "------" + KimParameter.getInstance().getMediaStatus());
        if (KimParameter.getInstance().getTypeNumber() != 0) {
            return callIng();
        }
        return callIng();
    }

    private boolean callIng() {
        //0:正常，1：通话中，2：语音来电,3:视频来电
        return KimParameter.getInstance().getMediaStatus() != 1;
    }

    /**
     * Builds a new Volley RequestQueue on each call rather than sharing one.
     */
    public static RequestQueue getQueue(Context mContext) {
        return Volley.newRequestQueue(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 启动服务
     */
    public void startServiceContent() {
        KimParameter.getInstance().setBroadCastAv(true);
        // A logout (stopService(true)) set the stop flag; a later login in the same process starts anew.
        KeepService.sShouldStopService = false;
        // Uses mContext, so it must follow init; called before init it passes a null context.
        DaemonEnv.initialize(mContext, KeepService.class, 360000);
        DaemonEnv.startServiceMayBind(KeepService.class);
    }

    public void getKimConnectLogin(String localId, KimConnectCallBack kimConnectCallBack) {
        // An id of "0" is ignored: nothing is stored and no connection is made.
        if (localId.equals("0")) {
            return;
        }
        KimParameter.getInstance().setLocalAccount(localId);
        SharedPreferencesUtils.setStringDate("userId", localId);
        /********如果首次加载的时候还没创造服务，开启服务**********/
        if (!KimParameter.getInstance().isBroadCast()) {
            // While the service flag in KimParameter is false, the service is started and
            // typeNumber reset to 0 before connecting.
            startServiceContent();
            KimParameter.getInstance().setTypeNumber(0);
        }
        KimParameter.getInstance().setBroadCastAv(true);
        KimConnectManager.getInstance().getwebSocketConnect(localId, kimConnectCallBack);
    }

    public void getSetStatus() {
        /********如果已经登录的时候再次判断登录*********/
        if (KimParameter.getInstance().isMessage()) {
            KimParameter.getInstance().setBroadCastAv(true);
        }
    }

    public void getConnectAudio(Context mContext, String localId,
                                String remoteId, KimMessageCallBack kimMessageCallBack) {
        // Utils.isFastClick filters repeated taps; a filtered tap returns without ever calling the
        // callback.
        if (!Utils.isFastClick()) {
            KimParameter.getInstance().setRemoteAccount(remoteId);
            KimAvManager.getInstance().getConnectViOAi(mContext, localId, remoteId, 0, kimMessageCallBack);
        }
    }

    public void getConnectVideo(Context mContext, String localId,
                                String remoteId, KimMessageCallBack kimMessageCallBack) {
        if (!Utils.isFastClick()) {
            KimParameter.getInstance().setRemoteAccount(remoteId);
            // Type 1 makes KimAvInside open the video activity.
            KimAvManager.getInstance().getConnectViOAi(mContext, localId, remoteId, 1, kimMessageCallBack);
        }
    }

    /**
     * 设置APP提示方式
     *
     * @param ISVOICE
     * @param ISSHOCK
     */
    public void setSoundSetting(boolean ISVOICE, boolean ISSHOCK) {
        KimParameter.getInstance().setISVOICE(ISVOICE);
        KimParameter.getInstance().setISSHOCK(ISSHOCK);
    }

    /**
     * 退出登录
     * <p/>
     * 1.清除userID
     * <p/>
     * 2.将登录状态改为false
     * <p/>
     * 3.销毁所有账号信息
     * <p/>
     * 4.告诉服务器socket退出
     */
    public void outConnectLogin() {
        // The dispatcher is told using the stored account before the account fields are cleared
        // below.
        DispatcherManger.cancelRegister(KimParameter.getInstance().getLocalAccount());
        SharedPreferencesUtils.clearUser();
        KimParameter.getInstance().setMessage(false);
        KimParameter.getInstance().setLocalAccount("");
        KimParameter.getInstance().setRemoteAccount("");
        SharedPreferencesUtils.setStringDate("userId", "");
        /********退出服务*********/
        KeepService.stopService(true);
        // typeNumber 1 sends KISSAUDIO to the audio handler and 2 sends KISSVIDEO to the video
        // handler; any other value sends nothing.
        if (KimParameter.getInstance().getTypeNumber() == 1) {
            /********关闭音频*********/
            HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, KimConstant.KISSAUDIO);
        } else if (KimParameter.getInstance().getTypeNumber() == 2) {
            /********关闭视频*********/
            HandlerUtils.getInstance().sendHandler(VideoControl.getInstance().videoControlHandler, KimConstant.KISSVIDEO);
        }
        /********关闭webSocket服务*********/
        WebSocketManager.colse(1);
    }
}
