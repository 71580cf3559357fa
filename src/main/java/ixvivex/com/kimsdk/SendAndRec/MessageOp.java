/*
 * Keeps the bookkeeping for outgoing messages: two deques of message ids, an id-to-SendingMessage
 * map and a blocking id-to-InnerMessage map, with the filling and actual sending left to
 * subclasses. On construction it registers itself with the ConnectHelper as the primary-data
 * listener, so inbound messages reach the subclass's onPrimaryDataReceived. As an observer of the
 * connection, every update calls doSendMsg(false). The removal and clear methods keep the four
 * containers in step by message id.
 */
package ixvivex.com.kimsdk.SendAndRec;

import io.netty.channel.Channel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import ixvivex.com.kimsdk.base.connect.ConnectHelper;
import ixvivex.com.kimsdk.bean.BlockingConcurrentHashMap;
import ixvivex.com.kimsdk.bean.SendingMessage;
import ixvivex.com.kimsdk.common.KObserver;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;
import ixvivex.com.kimsdk.utils.LogUtils;

/**
 * 用于基本的信息发送
 */

public abstract class MessageOp implements RecPrimaryDataListener, KObserver<Boolean> {

    public static final String TAG = "MessageOp";
    public static final int PRIORITY_QUE_TAIL = 0;//同级别队列普通优先级
    public static final int PRIORITY_QUE_FIRST = 1;//同级别队列较高优先级
    public static final int PRIORITY_IMMEDIATE = 2;//不区分队列，不带排队的即时消息

    protected ConnectHelper connectHelper;
    /**
     * Both deques hold message ids, not messages; the same id is the key in both maps, which is
     * how removeByKey and clearImmediateData find matching entries.
     */
    protected ConcurrentLinkedDeque<Long> sendingQueue = null;
    protected ConcurrentLinkedDeque<Long> sendingImmediateQueue = null;

    //这个队列会形成阻塞的数量，比如，当服务端接收慢时，还不没返回来，又发过来送一条，内存就挤压了，
    protected ConcurrentHashMap<Long, SendingMessage> sendingMessageMap = null;
    protected BlockingConcurrentHashMap<Long, InnerMessage> sendingMsgBlockingMap = null;
    protected KickOffInnerListener kickOffInnerListener;//踢掉同一账号监听
    protected ReceiveMessageListener receiveMessageListener;


    public MessageOp(ConnectHelper connectHelper) {
        this.connectHelper = connectHelper;
        sendingQueue = new ConcurrentLinkedDeque<>();
        sendingImmediateQueue = new ConcurrentLinkedDeque<>();
        sendingMessageMap = new ConcurrentHashMap<>();
        sendingMsgBlockingMap = new BlockingConcurrentHashMap<>();
        // Runs after all four containers are created, so any callback routed here finds them
        // non-null.
        connectHelper.setRecPrimaryDataListener(this);
    }

    public Channel getClientChannel() {
        return connectHelper.getClientChannel();
    }

    public void sendMessage(InnerMessage innerMessage, SendMessageCallback sendMessageCallback) {
        // Priority 0 is PRIORITY_QUE_TAIL; the chain ends in the abstract four-argument
        // sendMessage with needSendNotify true.
        sendMessage(0, innerMessage, sendMessageCallback);
    }

    public void sendMessage(int priority, InnerMessage innerMessage, SendMessageCallback sendMessageCallback) {
        sendMessage(priority, true, innerMessage, sendMessageCallback);
    }

    public abstract void getMsg();

    public abstract void dealNewKey();

    public abstract void dealKickOff();

    public abstract void sendMessage(int priority, boolean needSendNotify, InnerMessage message, SendMessageCallback sendMessageCallback);

    public abstract void doSendMsg(boolean noread);

    public abstract SendMode setSetSendMode();

    public void setRecMessageListener(ReceiveMessageListener listener) {
        this.receiveMessageListener = listener;
    }

    public void setKickOffInnerListener(KickOffInnerListener kickOffInnerListener) {
        this.kickOffInnerListener = kickOffInnerListener;
    }


    @Override
    public void update(Boolean isConnectAuthSuccess) {
        LogUtils.fileLogd(TAG, " update---" + isConnectAuthSuccess);
        doSendMsg(false);
    }

    public void putBlockingMapData(InnerMessage message) {
        // Keyed by the message's msgId, the same id removeByKey later uses to drop it.
        sendingMsgBlockingMap.putNotify(message.msgId(), message);
    }

    public void clearData() {
        sendingQueue.clear();
        sendingImmediateQueue.clear();
        sendingMessageMap.clear();
        sendingMsgBlockingMap.clear();
        reset();
    }

    public void removeByKey(long key) {
        // The long is boxed to Long, and a deque's remove drops only the first equal id, so an id
        // queued twice leaves one copy behind.
        sendingQueue.remove(key);
        sendingImmediateQueue.remove(key);
        sendingMessageMap.remove(key);
        sendingMsgBlockingMap.remove(key);
    }

    public void clearImmediateData() {
        LogUtils.fileLogd(TAG, " clearImmediateData---sendingImmediateQueue.size: " + sendingImmediateQueue.size());
        // Only map entries whose ids sit in the immediate queue are dropped; sendingQueue and
        // sendingMsgBlockingMap keep theirs.
        for (long key : sendingImmediateQueue) {
            LogUtils.fileLogd(TAG, " clearImmediateData---key: " + key);
            sendingMessageMap.remove(key);
        }
        sendingImmediateQueue.clear();
    }

    /**
     * Subclass hook run at the end of clearData, after the shared containers are emptied.
     */
    protected abstract void reset();
}
