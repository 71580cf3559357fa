/*
 * Builds binary UDP messages for a dispatcher server and passes them to the shared
 * DispatcherController. Each message is a body from DispatcherBody, a header from DispatcherHead
 * carrying the message type and body length, and the two joined by DispatcherMessage. The
 * controller's sendMessage is given the type, the reply type it should wait for, a timeout and a
 * try count. Two single-thread executors run the sends. One carries registration, cancel, the
 * address-reply response and call-end messages, and sends only while the static
 * DispatcherController.isSendMessage is true. The other carries WebSocket address queries and
 * ignores that flag, and getWebSocketSrvIp sets the flag to false. Listeners are attached to the
 * controller by register and getWebSocketSrvIp and detached by unRegister and unGetWebSocketSrvIp.
 */
package media.kim.com.allefen.network;

import android.text.TextUtils;

import com.allefen.kimsdk.kimchat.KimParameter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.kim.com.allefen.listener.DispatcherGetWebSocketSrvListener;
import media.kim.com.allefen.listener.DispatcherRegStateListener;
import media.kim.com.allefen.network.dispatcher.DispatcherBody;
import media.kim.com.allefen.network.dispatcher.DispatcherController;
import media.kim.com.allefen.network.dispatcher.DispatcherHead;
import media.kim.com.allefen.network.dispatcher.DispatcherMessage;
import media.kim.com.allefen.util.LogUtils;
import media.kim.com.allefen.util.NetworkUtil;

public class DispatcherManger {
    public static final String TAG = "media:" + DispatcherManger.class.getSimpleName();
    /**
     * Tasks queued here run one at a time in submission order, so a message waits for all earlier
     * ones on this executor.
     */
    private static ExecutorService dispatcherThread = Executors.newSingleThreadExecutor();
    /**
     * Keeps WebSocket address queries off dispatcherThread, so they don't queue behind
     * registration traffic.
     */
    private static ExecutorService dispatcherGetWebScoketInfoThread = Executors.newSingleThreadExecutor();

    public static void startUdp() {
        DispatcherController.getInstance().startThread();
    }

    public static void register(String userId) {
        // When the configured dispatcher host contains this substring, registration is skipped
        // entirely.
        if (KimParameter.getInstance().getDISPATCHER_IP().contains("ixvivex")){
            return;
        }
        LogUtils.e(TAG,"register--不回调---" + userId);
        // With no network or an empty or null userId the call returns silently, and nothing is
        // queued or retried later.
        if (!NetworkUtil.isNetWorkAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(userId)){
            return;
        }
        DispatcherController dispatcherController = DispatcherController.getInstance();
        byte[] aBody = DispatcherBody.regUdpBody(userId);
        byte[] header = DispatcherHead.getUdpHead(DispatcherHead.REGISTER_USER, aBody.length);
        byte[] sendMsg = DispatcherMessage.getSendMsg(header, aBody);
        // Waits for REGISTER_USER_REPLY with timeout 5000 and a single try. This overload attaches
        // no listener, so no registration result is delivered to the caller.
        sendDispatcherMessage(dispatcherController, sendMsg,
                DispatcherHead.REGISTER_USER,
                DispatcherHead.REGISTER_USER_REPLY, 5000, 1);
    }

    /**
     * Same message as the one-argument register, but it attaches a listener and allows three
     * tries. The listener is attached only if every early-return check passes.
     */
    public static void register(String userId, DispatcherRegStateListener regStateListener) {
        if (KimParameter.getInstance().getDISPATCHER_IP().contains("ixvivex")){
            return;
        }
        LogUtils.e(TAG,"register--回调---" + userId);
        if (!NetworkUtil.isNetWorkAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(userId)){
            return;
        }
        DispatcherController dispatcherController = DispatcherController.getInstance();
        // Attached before the send task is queued, so it is already in place when the send runs.
        dispatcherController.addRegStateListener(regStateListener);
        byte[] aBody = DispatcherBody.regUdpBody(userId);
        byte[] header = DispatcherHead.getUdpHead(DispatcherHead.REGISTER_USER, aBody.length);
        byte[] sendMsg = DispatcherMessage.getSendMsg(header, aBody);
        sendDispatcherMessage(dispatcherController, sendMsg, DispatcherHead.REGISTER_USER,
                DispatcherHead.REGISTER_USER_REPLY, 5000, 3);
    }

    /**
     * Unlike register, there is no dispatcher-host check. The body is the same user body, and only
     * the header type and expected reply differ.
     */
    public static void cancelRegister(String userId) {
        LogUtils.e(TAG,"register--取消---" + userId);
        if (!NetworkUtil.isNetWorkAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(userId)){
            return;
        }
        DispatcherController dispatcherController = DispatcherController.getInstance();
        byte[] aBody = DispatcherBody.regUdpBody(userId);
        byte[] header = DispatcherHead.getUdpHead(DispatcherHead.CANCEL_REGISTER_USER, aBody.length);
        byte[] sendMsg = DispatcherMessage.getSendMsg(header, aBody);
        sendDispatcherMessage(dispatcherController, sendMsg, DispatcherHead.CANCEL_REGISTER_USER,
                DispatcherHead.CANCEL_REGISTER_USER_REPLY, 5000, 1);
    }

    public static void unRegister(DispatcherRegStateListener regStateListener) {
        // A null listener is ignored rather than passed to the controller.
        if (regStateListener == null) {
            return;
        }
        DispatcherController.getInstance().removeRegStateListener(regStateListener);
    }

    public static DispatcherController getWebSocketSrvIp(String localId, String remoteId, DispatcherGetWebSocketSrvListener getWebSocketSrvListener) {
        // Clearing this static flag means that tasks on dispatcherThread that run while it stays
        // false send nothing. The query below still goes out, because getDispatcherMessage does
        // not check the flag.
        DispatcherController.isSendMessage = false;
        DispatcherController dispatcherController = DispatcherController.getInstance();
        dispatcherController.addGetWebSocketSrvListener(getWebSocketSrvListener);
        byte[] aBody = DispatcherBody.getUdpAddressBody(localId, remoteId);
        byte[] header = DispatcherHead.getUdpHead(DispatcherHead.GET_WEBSOCKET_ADDRESS, aBody.length);
        byte[] sendMsg = DispatcherMessage.getSendMsg(header, aBody);
        // Waits for GET_WEBSOCKET_ADDRESS_REPLY_OFFER with timeout 6000 and up to 5 tries. The
        // controller is returned so the caller can later pass it to unGetWebSocketSrvIp.
        getDispatcherMessage(dispatcherController, sendMsg, DispatcherHead.GET_WEBSOCKET_ADDRESS,
                DispatcherHead.GET_WEBSOCKET_ADDRESS_REPLY_OFFER, 6000, 5);
        return dispatcherController;
    }

    /**
     * Clears the flag and attaches the listener like the overload above, but sends no request.
     */
    public static DispatcherController getWebSocketSrvIp(DispatcherGetWebSocketSrvListener getWebSocketSrvListener) {
        DispatcherController.isSendMessage = false;
        DispatcherController dispatcherController = DispatcherController.getInstance();
        dispatcherController.addGetWebSocketSrvListener(getWebSocketSrvListener);
        return dispatcherController;
    }

    public static void unGetWebSocketSrvIp(DispatcherController dispatcherController, DispatcherGetWebSocketSrvListener getWebSocketSrvListener) {
        // Either argument being null makes this a no-op.
        if (dispatcherController == null || getWebSocketSrvListener == null) {
            return;
        }
        dispatcherController.removeGetWebSocketSrvListener(getWebSocketSrvListener);
    }

    public static void replyRecWebSocketSrvIp(String currentuserid, String signalIp, int port, long timestamp) {
        DispatcherController dispatcherController = DispatcherController.getInstance();
        byte[] aBody = DispatcherBody.replyPullWebSocketIP(currentuserid, signalIp, port, timestamp);
        byte[] header = DispatcherHead.getUdpHead(DispatcherHead.PULL_WEBSOCKET_ADDRESS_REPLY_RESPONSE, aBody.length);
        byte[] sendMsg = DispatcherMessage.getSendMsg(header, aBody);
        // Passes -1 as the reply type, 0 as the timeout and 3 tries. It goes through
        // dispatcherThread, so it is skipped while isSendMessage is false.
        sendDispatcherMessage(dispatcherController, sendMsg, DispatcherHead.PULL_WEBSOCKET_ADDRESS_REPLY_RESPONSE,
                -1, 0, 3);
    }

    public static void closeUdpChatByOffer(String offerid, String answerid, String videoid) {
        LogUtils.e(TAG,"---closeUdpChatByOffer--" + videoid);
        // TextUtils.isEmpty covers null too, so a null or empty videoid sends nothing.
        if (TextUtils.isEmpty(videoid))
            return;
        DispatcherController dispatcherController = DispatcherController.getInstance();
        byte[] aBody = DispatcherBody.offerCallEnd(offerid, answerid, videoid);
        byte[] header = DispatcherHead.getUdpHead(DispatcherHead.OFFER_CALL_END, aBody.length);
        byte[] sendMsg = DispatcherMessage.getSendMsg(header, aBody);
        // Waits for OFFER_CALL_END_REPLY with timeout 2000 and up to 3 tries.
        sendDispatcherMessage(dispatcherController, sendMsg, DispatcherHead.OFFER_CALL_END,
                DispatcherHead.OFFER_CALL_END_REPLY, 2000, 3);
    }

    private static void sendDispatcherMessage(final DispatcherController dispatcherController, final byte[] sendMsg, final int msgType,
                                              final int recType, final int timeOut, final int maxTries) {
        dispatcherThread.execute(new Runnable() {
            @Override
            public void run() {
                InetAddress inetAddress = null;
                try {
                    // The host is resolved on the worker thread because getByName can block. If
                    // lookup fails, inetAddress stays null and is passed to sendMessage as null.
                    inetAddress = InetAddress.getByName(KimParameter.getInstance().getDISPATCHER_IP());
                } catch (UnknownHostException e) {
                    LogUtils.e(TAG,"register errow");
                }
                // The flag is read when the task runs, not when it was queued. A message queued
                // while the flag was true is dropped if the flag has become false by then.
                if (DispatcherController.isSendMessage) {
                    dispatcherController.sendMessage(msgType, recType, sendMsg, inetAddress,
                            KimParameter.getInstance().getPort_dispatcherTop(), timeOut, maxTries);
                }
            }
        });
    }

    private static void getDispatcherMessage(final DispatcherController dispatcherController, final byte[] sendMsg, final int msgType,
                                             final int recType, final int timeOut, final int maxTries) {
        dispatcherGetWebScoketInfoThread.execute(new Runnable() {
            @Override
            public void run() {
                InetAddress inetAddress = null;
                try {
                    inetAddress = InetAddress.getByName(KimParameter.getInstance().getDISPATCHER_IP());
                } catch (UnknownHostException e) {
                    LogUtils.e(TAG,"register errow");
                }
                // Sent unconditionally. Only the address query path uses this method.
                dispatcherController.sendMessage(msgType, recType, sendMsg, inetAddress,
                        KimParameter.getInstance().getPort_dispatcherTop(), timeOut, maxTries);
            }
        });
    }

    public static void stopSend() {
        // Only calls cancel on the controller. Tasks already queued on either executor still run
        // afterwards.
        DispatcherController.getInstance().cancel();
    }

}
