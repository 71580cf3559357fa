/*
 * Keeps one shared WebSocket connection and drives its reconnects from a private looper thread.
 * getmInstance records the URL and a retry budget in static fields and starts the thread. It
 * creates and connects a new client only when no open one exists. Incoming text frames are
 * rebroadcast as intents inside the app's own package. A close spends one unit of the budget and
 * asks the looper thread to reconnect a second later, and a successful open schedules a check
 * three seconds later that closes the link when the online count is 0.
 */
package media.kim.com.allefen.network.websocket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.allefen.kimsdk.kimchat.KimClient;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kuliaobase.log.LogManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Map;

import media.kim.com.allefen.network.CallManager;
import media.kim.com.allefen.util.LogUtils;
import media.kim.com.allefen.util.NetworkUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class KimWebSocketClient extends WebSocketClient {

    private static KimWebSocketClient mInstance;
    private static LooperThread looperThread;
    private static Handler mHandler;
    private static String mUrl;
    /**
     * Remaining reconnect budget, shared with the looper thread; onClose decrements it and stops
     * rescheduling once it reaches 0.
     */
    private static int timesTemp;
    private static final String TAG = "media:" + KimWebSocketClient.class.getSimpleName();
    /**
     * Taken once from KimClient when the class loads, so every broadcast in onMessage goes through
     * that context.
     */
    private static Context mContext = KimClient.getInstance().getContext();


    public static KimWebSocketClient getmInstance(String url, int times) throws URISyntaxException {
        mUrl = url;
        timesTemp = times;
        startThread();
        // The outer test skips locking while an open client exists; the inner test repeats it
        // under the class lock so two callers cannot both build a client.
        if (mInstance == null || mInstance.isClosing() || mInstance.isClosed()) {
            synchronized (KimWebSocketClient.class) {
                if (mInstance == null || mInstance.isClosing() || mInstance.isClosed()) {
                    try {
                        LogManager.IMMediaLog().file(TAG, "KimWebSocketClient----进来了,,,," + mUrl);
                        // An empty URL, or one containing the text "null", creates nothing, and
                        // the method then returns the previous mInstance, which may be null or a
                        // closed client.
                        if (!TextUtils.isEmpty(mUrl) && !mUrl.contains("null")){
                            mInstance = new KimWebSocketClient(new URI(mUrl));
                            mInstance.connect();
                        }
                    }catch (Exception e){
                        LogUtils.e(TAG, e.getMessage());
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Until run() assigns mHandler on the new thread it stays null, which is why onOpen and
     * onClose check it before posting.
     */
    private static  void startThread() {

        if (looperThread == null) {
            looperThread = new LooperThread();
        }

        if (!looperThread.isAlive()) {
            looperThread.start();
        }
    }

    private KimWebSocketClient(URI serverUri) {
        this(serverUri, new Draft_6455());
    }
    private KimWebSocketClient(URI serverUri, Draft_6455 draft) {
        // No extra headers and a 3000 ms connect timeout.
        this(serverUri, draft, null, 3000);
    }




    private KimWebSocketClient(URI serverUri, Draft_6455 draft, Map<String, String> headers, int connectTimeout) {
        super(serverUri, draft, headers, connectTimeout);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        LogManager.IMMediaLog().file(TAG, "KimWebSocketClient----onOpen");        //连接成功
        KimParameter.getInstance().setConnected(true);
        if (mHandler != null) {
            // Message 1210, three seconds after connecting, runs the online-count check on the
            // looper thread.
            mHandler.sendEmptyMessageDelayed(1210, 3000);
        }
    }

    @Override
    public void onMessage(String message) {
        Intent intent = new Intent();
        intent.setAction("com.allefen.websocket.data");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("msg", message);
        // Receivers must listen for action "com.allefen.websocket.data" and read the "msg" extra;
        // setPackage keeps delivery inside this app.
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        super.onMessage(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogManager.IMMediaLog().file(TAG, "onClose--" + code + "--" + mUrl + "---" + remote + "----" + timesTemp);
        // A socket already replaced by a newer one (a new room's notice) leaves the newer one's state alone.
        if (mInstance != this) {
            return;
        }
        // Clearing the singleton lets the next getmInstance build a fresh client.
        mInstance = null;
        KimParameter.getInstance().setConnected(false);
        // With times 3, the first close leaves 2 and posts 1110 a second later, which hands that 2
        // to CallManager; a close that leaves 0 clears WebSocketManager.mUrl instead.
        timesTemp = timesTemp - 1;
        if (timesTemp > 0) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(1110, 1000);
            }
        } else {
            WebSocketManager.mUrl = null;
        }
    }

    @Override
    public void onError(Exception ex) {
        LogManager.IMMediaLog().file(TAG, "onError 出错：" + ex.getMessage());
        // A reset online count makes the next 1210 check treat the room as empty.
        KimParameter.getInstance().setOnlinenum(0);
    }


    private static class LooperThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            // The no-argument Handler binds to this thread's looper, so Looper.prepare must run
            // first.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1110:
                            if (!KimParameter.getInstance().isConnected() && NetworkUtil.isNetWorkAvailable()) {
                                CallManager.getInstance().connect(mUrl, timesTemp);
                            } else {
                                // While still connected or offline it polls every second with no
                                // limit, and timesTemp stays unchanged.
                                sendEmptyMessageDelayed(1110, 1000);
                            }
                            break;
                        case 1210://检测连接状况
                            if (KimParameter.getInstance().isConnected()) {
                                LogUtils.e(TAG, KimParameter.getInstance().isConnected() + "--"+KimParameter.getInstance().getOnlinenum() + "---" + KimParameter.getInstance().getMediaStatus());
                                // Closes only when connected, the online count is 0 and media
                                // status is not 1; colse(1) gives the resulting onClose a budget
                                // of 1, so it drops to 0 and no reconnect follows.
                                if (KimParameter.getInstance().getOnlinenum() == 0) {
                                    if (KimParameter.getInstance().getMediaStatus() == 1) {
                                        return;
                                    }
                                    WebSocketManager.colse(1);
                                }
                            }

                            break;
                    }
                }
            };


            Looper.loop();
        }
    }
}
