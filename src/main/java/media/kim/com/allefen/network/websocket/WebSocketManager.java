/*
 * Passes outgoing text messages through a dedicated looper thread to the shared client. send and
 * sendMsgResult hand work to that thread's handler, which sends only while KimParameter reports a
 * connection, and colse shuts the connection down. startThread blocks its caller until the handler
 * exists. Both send paths retry starting the thread up to three times while the handler is
 * missing. mUrl is shared with KimWebSocketClient, which clears it once its reconnect budget runs
 * out.
 */
package media.kim.com.allefen.network.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kuliaobase.log.LogManager;

import java.net.URISyntaxException;

import media.kim.com.allefen.listener.ResultListener;
import media.kim.com.allefen.util.LogUtils;

public class WebSocketManager {
    public static final String TAG = "media:" + WebSocketManager.class.getSimpleName();
    /**
     * Public so KimWebSocketClient can clear it; each geWebSocketClient call overwrites it.
     */
    public static String mUrl;
    private static LooperWebscoketThread looperWebscoketThread;
    /**
     * Assigned on the looper thread and polled by callers in startThread, hence volatile.
     */
    private static volatile Handler handler;
    /**
     * Only the latest text is kept, so a pending 1112 retry sends whatever send stored last.
     */
    private static String sendMsg;
    private static int sendNumber;//测试发消息次数
    private static int sendResultNumber;//测试发消息结果次数
    /**
     * Counts delayed 1112 retries while disconnected.
     */
    private static int index = 0;

    private WebSocketManager() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * Returns the existing client unless it is closing or closed, so url and times only matter when
     * a new one is created. Can return null.
     */
    public static KimWebSocketClient geWebSocketClient(String url, int times) throws URISyntaxException {
        mUrl = url;
        startThread();
        return KimWebSocketClient.getmInstance(mUrl, times);
    }

    private static void startThread() {
        if (looperWebscoketThread == null) {
            looperWebscoketThread = new LooperWebscoketThread();
        }
        if (!looperWebscoketThread.isAlive()) {
            looperWebscoketThread.start();
        }
        // Wait until the looper thread has created its handler.
        while (handler == null && looperWebscoketThread.isAlive()) {
            Thread.yield();
        }
    }

    private static boolean sendMessages(String msg) {
        try {
            if (KimParameter.getInstance().isConnected() && !TextUtils.isEmpty(msg)) {
                LogManager.IMMediaLog().file(TAG, "send-----" + msg + "-------");
                // The budget of 3 only matters when the current client is closing or closed; any
                // exception, including from a null client, makes this return false.
                geWebSocketClient(mUrl, 3).send(msg);
                return true;
            }
            return false;
        } catch (URISyntaxException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }



    public static void sendMsgResult(String msg, int code, ResultListener kimMessageCallBack) {
        // Each message carries its own text, code and callback, so a second call before the
        // handler runs replaces neither.
        if (handler != null) {
            sendResultNumber = 0;
            // The code travels in arg1 and {msg, listener} in obj; case 1111 reads them back.
            handler.obtainMessage(1111, code, 0, new Object[]{msg, kimMessageCallBack}).sendToTarget();
        } else {
            // The handler is still null until the looper thread runs. startThread waits for it, so
            // the retry finds it.
            if (sendResultNumber<3){
                // The counter resets only when a message gets posted, so after three failed starts
                // later calls return without posting.
                sendResultNumber += 1;
                startThread();
                sendMsgResult(msg, code, kimMessageCallBack);
            }
        }
    }


    public static void send(String msg) {
        try {
            sendMsg = msg;
            // Resetting index gives each new send a fresh set of three retries.
            index = 0;
            if (handler != null) {
                sendNumber = 0;
                handler.sendEmptyMessage(1112);
            } else {
                if (sendNumber<3){
                    sendNumber +=1;
                    startThread();
                    send(sendMsg);
                }
            }

        } catch (Exception e) {
        }
    }


    public static synchronized void colse(int times) {
        try {
            if (KimParameter.getInstance().isConnected()) {
                KimParameter.getInstance().setOnlinenum(0);
                // times becomes the retry budget of the resulting onClose: colse(1) closes for good,
                // colse(3) would lead to a reconnect attempt 1 s later.
                geWebSocketClient(mUrl, times).close();
                // Marks the connection down at once, without waiting for onClose.
                KimParameter.getInstance().setConnected(false);
            }

            if (KimParameter.getInstance().getOnlinenum() != 0) {
                KimParameter.getInstance().setOnlinenum(0);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }


    private static class LooperWebscoketThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1111:
                            Object[] pending = (Object[]) msg.obj;
                            // The listener's flag reflects the connection state when the message
                            // is handled, and arg1 returns the caller's code.
                            if (KimParameter.getInstance().isConnected()) {
                                WebSocketManager.sendMessages((String) pending[0]);
                                ((ResultListener) pending[1]).onResult(true, msg.arg1);
                            } else {
                                ((ResultListener) pending[1]).onResult(false, msg.arg1);
                            }
                            break;
                        case 1112:
                            if (KimParameter.getInstance().isConnected()) {
                                index = 0;
                                WebSocketManager.sendMessages(sendMsg);
                            } else if (index < 3) {
                                sendEmptyMessageDelayed(1112, 1000);
                                index++;
                            }
                            break;
                    }
                }
            };
            Looper.loop();
        }
    }

}
