/*
 * Runs UDP request/reply exchanges with a scheduling server, with timed resends and listener
 * callbacks. sendMessage queues a UdpSheduler under a lock. A single send thread takes the entries
 * in order and sends each one; when a reply is expected, it posts a delayed message to a
 * HandlerThread. A single receive thread reads packets, decodes their type, notifies listeners or
 * broadcasts the data, and removes the pending delayed message for that request type. If the delay
 * runs out first, dealSendFail resends until MAXTRIES attempts and then reports failure.
 * startThread must run before anything goes out.
 */
package media.kim.com.allefen.network.dispatcher;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.allefen.kimsdk.bean.Schedule;
import com.allefen.kimsdk.bean.UdpSheduler;
import com.allefen.kimsdk.kimchat.KimClient;
import com.ixvivex.kuliaobase.log.LogManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.kim.com.allefen.jnimanager.NativeCallManager;
import media.kim.com.allefen.listener.DispatcherGetWebSocketSrvListener;
import media.kim.com.allefen.listener.DispatcherRegStateListener;
import media.kim.com.allefen.util.JsonUtil;
import media.kim.com.allefen.util.LogUtils;

public class DispatcherController {
    public static final String TAG = "media:" + DispatcherController.class.getSimpleName();
    /**
     * Receive buffer size; per DatagramPacket, the bytes of a longer datagram beyond this are
     * discarded.
     */
    public static final int RECEIVE_PACKET_LENGHT = 1024;
    private static DispatcherController mInstance;
    /**
     * Lock and condition for sendList: sendMessage adds and notifies under it, and the send thread
     * waits on it while the list is empty.
     */
    private static final Object UDP_SEND_MESSAGE_SYNCHRONIZATION = new Object();
    /**
     * Set to true when a signal-address exchange ends, either with a reply or after the last
     * resend fails.
     */
    public static boolean isSendMessage = true;

    private List<DispatcherRegStateListener> regStateListeners = new ArrayList<>();
    private List<DispatcherGetWebSocketSrvListener> getWebSocketSrvListeners = new ArrayList<>();

    /**
     * Static and overwritten by every sendMessage, so the latest call's maxTimes governs retries
     * for all packets, including ones queued or in flight earlier.
     */
    private static int MAXTRIES;
    private Handler handler;
    private DatagramSocket socket;
    /**
     * Cleared by cancel to stop sends and resends; register-user packets ignore it.
     */
    private boolean canSend;
    private final DatagramPacket receivePacket;
    private ExecutorService dispatcheSendThread = Executors.newSingleThreadExecutor();
    private ExecutorService dispatcheReceiveThread = Executors.newSingleThreadExecutor();
    private LinkedList<UdpSheduler> sendList = new LinkedList<>();
    private UdpSheduler sendSheduler;

    /**
     * If the socket cannot be opened it stays null, and both worker loops return as soon as they
     * start.
     */
    private DispatcherController() {
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            socket = null;
            LogUtils.e(TAG, e.getMessage());
        }
        byte[] buffer = new byte[RECEIVE_PACKET_LENGHT];
        receivePacket = new DatagramPacket(buffer, buffer.length);
    }


    /**
     * Ignores null and any listener already present by equals, so each one is notified once.
     */
    public synchronized void addRegStateListener(DispatcherRegStateListener listener) {
        if (null == listener) {
            return;
        }
        if (regStateListeners.indexOf(listener) >= 0) {
            return;
        }
        regStateListeners.add(listener);
    }

    /**
     * 移除某个注册状态监听器
     *
     * @param listener
     */
    public synchronized void removeRegStateListener(DispatcherRegStateListener listener) {
        if (null == listener) {
            return;
        }
        int index = regStateListeners.indexOf(listener);
        if (index >= 0) {
            regStateListeners.remove(listener);
        }
    }

    /**
     * 通知注册状态监听器某通信类型状态
     */
    private synchronized void notifyRegStateListeners(boolean isSuccess) {
        // Runs on the thread reporting the result (receive, handler or send thread) while holding
        // this controller's monitor.
        for (DispatcherRegStateListener l : regStateListeners) {
            l.regState(isSuccess);
        }
    }


    /**
     * 添加一个调用端请求websocket连接参数监听
     *
     * @param listener
     */
    public synchronized void addGetWebSocketSrvListener(DispatcherGetWebSocketSrvListener listener) {
        if (null == listener) {
            return;
        }
        if (getWebSocketSrvListeners.indexOf(listener) >= 0) {
            return;
        }
        getWebSocketSrvListeners.add(listener);
    }

    /**
     * 移除某个调用端请求websocket连接参数监听
     *
     * @param listener
     */
    public synchronized void removeGetWebSocketSrvListener(DispatcherGetWebSocketSrvListener listener) {
        if (null == listener) {
            return;
        }
        int index = getWebSocketSrvListeners.indexOf(listener);
        if (index >= 0) {
            // Removes every entry that is the same object as listener, once indexOf has found an
            // equal one.
            for (Iterator<DispatcherGetWebSocketSrvListener> iter = getWebSocketSrvListeners.iterator(); iter.hasNext(); ) {
                if (listener == iter.next()) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * 通知调用端请求websocket连接参数监听某通信类型状态
     */
    private synchronized void notifyGetWebSocketSrvListeners(boolean isSuccess, String signalip, int port, long timestamp) {
        // A copy: a listener's result() (DispatcherListener) removes it on this very thread.
        for (DispatcherGetWebSocketSrvListener l : new ArrayList<>(getWebSocketSrvListeners)) {
            l.result(isSuccess, signalip, port, timestamp);
        }
    }


    public static synchronized DispatcherController getInstance() {
        if (mInstance == null) {
            mInstance = new DispatcherController();
        }
        return mInstance;
    }

    public void sendMessage(int sendType, int recType, byte[] body, InetAddress ip, int port, int timeOut, int maxTimes) {
        // Re-enables sending after cancel and sets the global retry limit before the packet is
        // queued.
        canSend = true;
        MAXTRIES = maxTimes;
        synchronized (UDP_SEND_MESSAGE_SYNCHRONIZATION) {
            DatagramPacket msg = new DatagramPacket(body, body.length, ip, port);
            UdpSheduler sheduler = new UdpSheduler(msg, sendType, recType, timeOut);
            sendList.add(sheduler);
            UDP_SEND_MESSAGE_SYNCHRONIZATION.notifyAll();
        }
    }

    public void cancel() {
        canSend = false;
    }

    /**
     * Creates the HandlerThread and its handler only on the first call; every call submits the
     * send and receive loops to their single-thread executors.
     */
    public void startThread() {
        if (handler == null) {
            HandlerThread backthread = new HandlerThread("UdpController_task");
            backthread.start();
            handler = new Handler(backthread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // what holds the send type and arg1 the attempt number of the send that timed
                    // out, both set in send.
                    int sendType = msg.what;
                    int currentTimes = msg.arg1;
                    int sendTimes = msg.arg2;
                    UdpSheduler sheduler = (UdpSheduler) msg.obj;
                    int timeout = sheduler.getTimeout();
                    int recType = sheduler.getRecType();
                    // The retry limit is read from MAXTRIES now, not from when the packet was
                    // queued.
                    dealSendFail(sheduler, MAXTRIES, currentTimes, sendType, timeout, recType);
                }
            };
        }
        sendDispatcherMessage();
        receiverDispatcheMessage();
    }

    public void close() {
        // Interrupts the loops; the send thread leaves its wait, and the receive thread exits once
        // the socket closed below makes its blocked receive throw.
        dispatcheSendThread.shutdownNow();
        dispatcheReceiveThread.shutdownNow();
        if (handler != null) {
            handler.getLooper().quit();
        }
        if (socket == null || socket.isClosed()) {
            return;
        }
        socket.close();
    }

    private void sendDispatcherMessage() {
        dispatcheSendThread.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (Thread.interrupted()) {
                        break;
                    }
                    if (socket == null || socket.isClosed()) {
                        return;
                    }
                    synchronized (UDP_SEND_MESSAGE_SYNCHRONIZATION) {
                        // The wait ends when sendMessage adds an entry and calls notifyAll; an
                        // interrupt from close ends the loop instead.
                        if (sendList.size() < 1) {
                            try {
                                UDP_SEND_MESSAGE_SYNCHRONIZATION.wait();
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        sendSheduler = sendList.remove(0);
                    }
                    if (sendSheduler != null) {
                        int recType = sendSheduler.getRecType();
                        int sendType = sendSheduler.getSendType();
                        // Each dequeued packet starts at attempt 0.
                        send(sendSheduler, MAXTRIES, 0, sendSheduler.getTimeout(), sendType, recType);
                    }
                }
            }
        });
    }

    private void send(UdpSheduler sheduler, int maxTimes, int currentTimes, int timeout, int sendType, int recType) {
        DatagramPacket datagramPacket = sheduler.getDatagramPacket();
        LogManager.IMMediaLog().file(TAG, "send regMaxTimes:" + maxTimes + "---endType:" + sendType + "---canSend:" + canSend + "---currentTimes:" + currentTimes + "---timeout:" + timeout + "---recType:" + recType);
        // With canSend false nothing is sent and no timeout is posted, so the packet is dropped;
        // register-user packets bypass this check.
        if (canSend || sendType == DispatcherHead.REGISTER_USER) {
            try {
                socket.send(datagramPacket);
                // A recType of -1 means no reply is expected, so no timeout and no resend are
                // scheduled.
                if (recType != -1) {
                    Message message = handler.obtainMessage();
                    message.what = sendType;
                    message.arg1 = currentTimes;
                    message.obj = sheduler;
                    // dealRecType cancels this message by its what value when the reply arrives;
                    // otherwise it reaches handleMessage after timeout ms.
                    handler.sendMessageDelayed(message, timeout);
                }
            } catch (NullPointerException e) {
                LogUtils.e(TAG, "报错了。。。。");
            } catch (IOException e) {
                // A send error counts as a failed attempt and takes the same resend path as a
                // timeout, on the current thread.
                dealSendFail(sheduler, maxTimes, currentTimes, sendType, timeout, recType);
            }
        }
    }


    /**
     * Example: with timeout 3000 and maxTimes 3, an unanswered packet goes out at about 0, 3 and 6
     * s. At 9 s sendTimes becomes 3, which is not below 3, so failure is reported.
     */
    private void dealSendFail(UdpSheduler sheduler, int maxTimes, int currentTimes, int sendType, int timeout, int recType) {
        int sendTimes = currentTimes + 1;
        if (!canSend && sendType != DispatcherHead.REGISTER_USER) {
            return;
        }
        if (sendType == DispatcherHead.GET_WEBSOCKET_ADDRESS) {
            if (sendTimes < maxTimes) {
                send(sheduler, maxTimes, sendTimes, timeout, sendType, recType);
            } else {
                // Only here, after the last attempt, do websocket-address listeners hear false.
                isSendMessage = true;
                notifyGetWebSocketSrvListeners(false, "", 0, 0);
            }
        } else {
            if (sendTimes < maxTimes) {
                send(sheduler, maxTimes, sendTimes, timeout, sendType, recType);
            }
            // For register-user this runs after every failed attempt, even one that was just
            // resent, so listeners can hear false before the final try.
            if (sendType == DispatcherHead.REGISTER_USER) {
                notifyRegStateListeners(false);
            } else if (sendType == DispatcherHead.GET_WEBSOCKET_ADDRESS) {
                notifyGetWebSocketSrvListeners(false, "", 0, 0);
            }
        }
    }


    private void receiverDispatcheMessage() {
        dispatcheReceiveThread.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (Thread.interrupted()) {
                        break;
                    }
                    if (socket == null || socket.isClosed()) {
                        return;
                    }
                    try {
                        // Blocks until a datagram arrives; an IOException, including the one
                        // raised when close shuts the socket, is swallowed and the loop checks the
                        // socket again.
                        socket.receive(receivePacket);
                        byte[] body = receivePacket.getData();
                        int recType = getRecMsg(body);
                        dealRecType(recType);
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * 收到响应后取消对应的超时重发
     */
    private void dealRecType(int recType) {
        // removeMessages by what cancels every pending timeout of that send type, not only the one
        // for this reply's request.
        switch (recType) {
            case DispatcherHead.REGISTER_USER_REPLY: // 注册响应
                handler.removeMessages(DispatcherHead.REGISTER_USER);
                break;
            case DispatcherHead.GET_WEBSOCKET_ADDRESS_REPLY_OFFER: // 获取信令地址响应
                handler.removeMessages(DispatcherHead.GET_WEBSOCKET_ADDRESS);
                break;
            case DispatcherHead.OFFER_CALL_END_REPLY: // 主叫结束响应
                handler.removeMessages(DispatcherHead.OFFER_CALL_END);
                break;
        }
    }

    /**
     * Returns the message type, or -1 when no header can be read; -1 matches no case in
     * dealRecType.
     */
    public int getRecMsg(byte[] bytes) {
        byte[] headBytes = DispatcherHead.getRecUdpHead(bytes);
        if (null == headBytes) {
            return -1;
        }
        // The native call puts the type in slot 0; slot 1 goes to DispatcherMessage.getUdpBody to
        // cut out the body.
        int[] params = NativeCallManager.getInstance().getMsgType(headBytes);
        int type = params[0];
        byte[] bodye = DispatcherMessage.getUdpBody(bytes, params[1]);
        String msg = null;
        switch (type) {
            case DispatcherHead.REGISTER_USER_REPLY:
                try {
                    Schedule.msg_schedule_regist_response reply = Schedule.msg_schedule_regist_response.parseFrom(bodye);
                    msg = reply.toString();
                    // A ret of 1 counts as a successful registration; any other value, or a body
                    // that cannot be parsed, reports failure.
                    notifyRegStateListeners(reply.getRet() == 1);
                } catch (InvalidProtocolBufferException e) {
                    msg = "";
                    notifyRegStateListeners(false);
                }
                break;
            case DispatcherHead.GET_WEBSOCKET_ADDRESS_REPLY_OFFER:
                Schedule.msg_schedule_getsignal_response offerReply = DispatcherBody.getUdpAddressOfferReplyParse(bodye);
                if (null != offerReply) {
                    msg = offerReply.toString();
                    isSendMessage = true;
                    notifyGetWebSocketSrvListeners(true, offerReply.getSignalip(), offerReply.getPort(), offerReply.getTimestamp());
                } else {
                    msg = "";
                    notifyGetWebSocketSrvListeners(false, null, 0, 0);
                }
                break;
            case DispatcherHead.GET_WEBSOCKET_ADDRESS_REPLY_ANSWER:
                Schedule.msg_schedule_server answerReply = DispatcherBody.getUdpAddressAnswerReplyParse(bodye);
                if (null != answerReply) {
                    msg = answerReply.toString();
                    String json = JsonUtil.recConnectSignal(98,
                            answerReply.getSignalip(),
                            answerReply.getPort(),
                            answerReply.getTimestamp(),
                            answerReply.getCurrentuserid());
                    // Limiting the broadcast to this app's own package means only its receivers
                    // get the JSON.
                    Intent intent = new Intent();
                    intent.setAction("com.allefen.websocket.data");
                    intent.setPackage(KimClient.getInstance().getContext().getPackageName());
                    intent.putExtra("msg", json);
                    KimClient.getInstance().getContext().sendBroadcast(intent);
                } else {
                    msg = "";
                }
                break;
            case DispatcherHead.OFFER_CALL_END_REPLY:
                msg = DispatcherBody.CallEndReplyParse(bodye);
                break;
        }
        LogManager.IMMediaLog().file(TAG, "result------------" + msg);
        return type;
    }
}
