/*
 * Sends outgoing protocol messages one at a time in queue order, matches server replies to their
 * callbacks, and runs the cycle that fetches, deduplicates, confirms and delivers incoming
 * messages. sendMessage queues a message by priority. doSendMsg takes the queue head and hands it
 * to doSend, which marks sendStatus busy and writes the message with a 15-second reply timeout.
 * onPrimaryDataReceived routes replies to dealResponseMsg, which fires the callback, frees
 * sendStatus and sends the next head; priority 2 messages skip both the queue and the busy flag. A
 * new-message notice starts getMsg, whose reply flows through sendConform2, doConfirm,
 * sendMessageConfirm, dealMsgAndUI and dealNext, with startGetMsgTimestamp marking a fetch cycle
 * in progress.
 */
package ixvivex.com.kimsdk.SendAndRec;

import android.text.TextUtils;
import android.util.Pair;

import com.google.protobuf.MessageLite;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ixvivex.com.kimsdk.base.connect.ConnectHelper;
import ixvivex.com.kimsdk.bean.SendingMessage;
import ixvivex.com.kimsdk.common.KIMError;
import ixvivex.com.kimsdk.common.KDefaultSubject;
import ixvivex.com.kimsdk.common.KObserver;
import ixvivex.com.kimsdk.encryption.EncryptUtil;
import ixvivex.com.kimsdk.external.assistant.DefaultCloseDbFutureListener;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.protocol.BodyInfo.ErrorInfo;
import ixvivex.com.kimsdk.protocol.HeadInfo.MsgCommand;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;
import ixvivex.com.kimsdk.protocol.message.KErrorInnerMessage;
import ixvivex.com.kimsdk.protocol.message.KInnerMessage;
import ixvivex.com.kimsdk.protocol.util.KMessageCreater;
import ixvivex.com.kimsdk.storage.DbCloseHelper;
import ixvivex.com.kimsdk.utils.ConstConfig;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.LogUtils;

import overpass.msgmanger.msg.ImMsg;

/**
 * @Description:功能：1、按优先级发送
 * 2、第1条发送失败后发后续
 * 3、回复消息后直接发送下1条
 * 4、用阻塞队列将发送操作和等待回复封装起来，并且可以设置超时
 * 注意：在onPrimaryDataReceived中接收发送回复
 */
public class OrderedMessageOp extends MessageOp {
    /**
     * Commands that answer requests this class sends; isResponse treats any received frame whose
     * command is listed here as the reply to a pending send.
     */
    public static final Short[] replyCmdstr = {MsgCommand.KeyInfoReply, MsgCommand.kGetTheKeyReply, MsgCommand.kGetNewKeyReply,
            MsgCommand.kNewKeyConfirmReply, MsgCommand.kLoginReply, MsgCommand.kLogOutReply, MsgCommand.kSendMsgReply,
            MsgCommand.kGetMsgReply, MsgCommand.kMsgConfirmReply, MsgCommand.kGetHisMsgReply, MsgCommand.kBatchSendMsgReply};

    /**
     * Fixed-size list view of replyCmdstr, so isResponse can use contains.
     */
    public static final List<Short> replyCmdList = Arrays.asList(replyCmdstr);
    /**
     * Nonzero while a fetch cycle runs, holding the time it started; getMsg(false) refuses to
     * start another cycle while it is set, and the end paths of the cycle write 0 to release it.
     * Volatile because reply callbacks on other threads read and clear it.
     */
    private volatile long startGetMsgTimestamp = 0L;     //标识开始获取的时间戳
    /**
     * Time of the latest new-message notice; getMsgAgain compares it with the send time of the
     * last fetch to tell whether a notice arrived while that fetch was in flight.
     */
    private long recNewInformTimestamp = 0L;    //最后接收到的新通知的时间戳

    /**
     * Both the starting value and the limit for confirm sends; doConfirm passes it as the first
     * try count, so while it is 1 the retry branch in sendMessageConfirm is not reached.
     */
    public static final int ALL_TRY_TIMES = 1;//总共发送次数
    /**
     * Write attempts per message: sendMessageFailComplete fails the message once the attempt count
     * reaches this value, so attempts 1, 2 and 3 are made.
     */
    public static final int MAX_FAIL_TIMES = 3;       //最大发送次数（总次数的重连个数）
    /**
     * Delay before resending after a failed channel write; resends after a reply timeout go out at
     * once.
     */
    public static final long RESEND_WAIT_TIME = 3L;     //重发等待时间（单位：秒）
    /**
     * Seconds doSend waits for a reply before TimeoutRunnable counts the attempt as failed.
     */
    public static final long TIME_OUT = 15L;            //超时时间（单位：秒）

    /**
     * doSend sets 0 just before writing and dealResponseMsg sets 1 when that message completes;
     * doSendMsg and doSend do nothing while it is 0, so at most one non-priority-2 message awaits
     * its reply.
     */
    private int sendStatus = 1;     //发送状态：1 无发送，0 发送中(禁止获取离线、未读消息)

    /**
     * Static pools shared by every instance; the shown code submits incoming frames to
     * businessPool through executeOnWorkPool, and the other two are reachable through
     * executeOnSendPool and executeOnGetPool.
     */
    public static ExecutorService sendMsgPool = Executors.newFixedThreadPool(5);
    public static ExecutorService getMsgPool = Executors.newFixedThreadPool(2);
    public static ExecutorService businessPool = Executors.newFixedThreadPool(3);
    /**
     * dealMsgAndUI registers a close listener here under key 1 before processing received
     * messages, and closes under the same key when processing ends.
     */
    private final DbCloseHelper dbCloseHelper;

    public int getSendStatus() {
        LogUtils.fileLogdln(TAG, "getSendStatus  .sendStatus: " + sendStatus);
        return sendStatus;
    }

    /**
     * Ignores priority 2 messages; they bypass the ordered queue, so they must neither block it
     * while in flight nor release it when they finish, which would let a second queued message go
     * out while the first still waits.
     */
    public synchronized void setSendStatus(int sendStatus, int priotity) {
        if (priotity != 2) {
            LogUtils.fileLogdln(TAG, "setSendStatus  ...sendStatus: " + sendStatus);
            this.sendStatus = sendStatus;
        }
    }

    /**
     * Used by doSendMsg, which only serves the ordered queue, so priority is not considered.
     */
    private boolean isBanGetMsg() {
        return getSendStatus() == 0;
    }

    /**
     * Priority 2 sends are never held back by the busy flag.
     */
    private boolean isBanGetMsg(int priotity) {
        if (priotity == 2) {
            return false;
        }
        return getSendStatus() == 0;
    }


    public OrderedMessageOp(final ConnectHelper connectHelper) {
        super(connectHelper);
        dbCloseHelper = DbCloseHelper.instance();
    }

    @Override
    public SendMode setSetSendMode() {
        // sendMessage需要按加入的顺序发送
        return SendMode.ONE;
    }

    /**
     * Registers the message in sendingMessageMap under its msgId, which is how replies, timeouts
     * and failures later find its callback, then starts sending. A null message is dropped with no
     * callback; a null callback is replaced by DefaultSendMessageCallback so later code can call
     * it without checks.
     */
    @Override
    public void sendMessage(int priotity, boolean isBlocking, InnerMessage innerMessage, SendMessageCallback sendMessageCallback) {
        if (innerMessage == null) {
            LogUtils.fileLogdln(TAG, "innerMessage == null");
            return;
        }
        if (sendMessageCallback == null) {
            sendMessageCallback = new DefaultSendMessageCallback();
        }
        LogUtils.fileLogdln(TAG, "sendMessage priotity:" + priotity + "  innerMessage:" + innerMessage);
        LogUtils.fileLogdln(TAG, "sendMessage thread:" + Thread.currentThread());

        // Priority 2 goes to the head of the immediate queue, 1 jumps to the head of the ordered
        // queue, and 0 or any other value joins its tail. Example: queue [A], then B at 0 and C at
        // 1 gives [C, A, B].
        switch (priotity) {
            case 2:
                sendingImmediateQueue.addFirst(innerMessage.msgId());
                sendingMessageMap.put(innerMessage.msgId(), new SendingMessage(priotity, innerMessage, sendMessageCallback));
                break;
            case 1:
                sendingQueue.addFirst(innerMessage.msgId());
                sendingMessageMap.put(innerMessage.msgId(), new SendingMessage(priotity, innerMessage, sendMessageCallback));
                break;
            case 0:
                sendingQueue.addLast(innerMessage.msgId());
                sendingMessageMap.put(innerMessage.msgId(), new SendingMessage(priotity, innerMessage, sendMessageCallback));
                break;
            default:
                sendingQueue.addLast(innerMessage.msgId());
                sendingMessageMap.put(innerMessage.msgId(), new SendingMessage(priotity, innerMessage, sendMessageCallback));
                break;
        }
        // Priority 2 messages are written directly below, so they never go through the blocking
        // map that doSendMsg reads.
        if (isBlocking && priotity != 2) {//需要阻塞,放到阻塞队列
            putBlockingMapData(innerMessage);
        }
        LogUtils.fileLogdln(TAG, "sendMessage sendingMessageMap.put: " + innerMessage.msgId());
        // Queued messages wait their turn through doSendMsg; priority 2 is written at once as
        // attempt 1.
        if (priotity != 2) {
            doSendMsg(true);
        } else {
            sendMsg(innerMessage, priotity, 1);
        }
    }


    /**
     * Removes entries whose key is smaller than msgId and whose value is a locally built
     * KErrorInnerMessage, so error results left from earlier messages do not pile up; entries
     * holding real messages stay whatever their key.
     */
    private void clearOldDataInBlockingMap(long msgId) {
        Set<Map.Entry<Long, InnerMessage>> entries = sendingMsgBlockingMap.entrySet();
        for (Map.Entry<Long, InnerMessage> entry : entries) {
            Long thismsgId = entry.getKey();
            InnerMessage nowInnerMessage = entry.getValue();
            if (thismsgId < msgId) {
                if (nowInnerMessage != null && nowInnerMessage instanceof KErrorInnerMessage) {//对应的是客户端直接返回的消息,直接删除
                    LogUtils.fileLogdln(TAG, "doSendMsg sendingMsgBlockingMap.remove:" + thismsgId + "  value:" + nowInnerMessage);
                    sendingMsgBlockingMap.remove(thismsgId);
                }
            }
        }
    }

    /**
     * Sends the head of the ordered queue if nothing is in flight. The head stays queued until its
     * reply or final failure reaches dealResponseMsg, which calls this method again, so the queue
     * drains one message per round trip.
     */
    @Override
    public void doSendMsg(boolean isCircle) {
        LogUtils.fileLogdln(TAG, "doSendMsg thread:" + Thread.currentThread());
        LogUtils.fileLogdln(TAG, "doSendMsg1 ");
        // A message is already in flight; its completion calls back here.
        if (isBanGetMsg()) {
            return;
        }
        LogUtils.fileLogdln(TAG, "doSendMsg2 ...");
        if (sendingQueue.size() > 0) {
            boolean canReConnect = connectHelper.isCanReConnect();
            LogUtils.fileLogdln(TAG, "doSendMsg1.5----------canReConnect: " + canReConnect);
            // With isCircle set and the helper reporting it can reconnect, a connection is opened
            // instead of sending and the head stays queued.
            if (isCircle && canReConnect) {
                LogUtils.fileLogdln(TAG, "doSendMsg1.5---------- ");
                connectHelper.openImConnection();
                return;
            }
            LogUtils.logQue(sendingQueue, sendingMessageMap);
            InnerMessage innerMessage = null;
            int priotity = 0;
            InnerMessage tInnerMessage;//阻塞队列中的消息
            try {
                // Reads the head without removing it; the SendingMessage supplies the message used
                // for failure handling and the priority, while the message actually written is the
                // one from the blocking map.
                long msgId = sendingQueue.getFirst();
                SendingMessage sendingMessage = sendingMessageMap.get(msgId);
                if (sendingMessage != null) {
                    innerMessage = sendingMessage.getInnerMessage();
                    priotity = sendingMessage.getPriotity();
                }
//                先清除老的loop
                clearOldDataInBlockingMap(msgId);
                LogUtils.fileLogdln(TAG, "doSendMsg---2.5  msgId: " + msgId);
                // Asks the blocking map for the value under this msgId with a 30-second limit; a
                // null result is handled below as a timeout.
                tInnerMessage = sendingMsgBlockingMap.get(msgId, 30L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtils.fileLogdln(TAG, "doSendMsg InterruptedException e:" + e.getMessage());
                // Restores the interrupt flag for callers; the head stays queued.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                LogUtils.fileLogdln(TAG, "doSendMsg Exception e:" + e.getMessage());
                return;
            }

            // Three outcomes: nothing arrived, so the message fails with
            // SENDING_BLOCKING_MAP_ERROR; a KErrorInnerMessage supplies a local code and text that
            // complete it unsent; anything else is written as attempt 1. On the failure paths
            // dealResponseMsg removes the head and moves on, provided the head had a
            // SendingMessage.
            if (tInnerMessage == null) {
                LogUtils.fileLogdln(TAG, "doSendMsg3: ");
                //超时
                dealResponseMsg(innerMessage, KIMError.SENDING_BLOCKING_MAP_ERROR, "发送失败");
            } else if (tInnerMessage instanceof KErrorInnerMessage) {
                //还在client端返回的是本地的错误信息
                LogUtils.fileLogdln(TAG, "doSendMsg4: ");
                KErrorInnerMessage kErrorInnerMessage = (KErrorInnerMessage) tInnerMessage;
                dealResponseMsg(innerMessage, kErrorInnerMessage.errorCode(), kErrorInnerMessage.errorMsg());
            } else {
                LogUtils.fileLogdln(TAG, "doSendMsg5 ");
                sendMsg(tInnerMessage, priotity, 1);
            }
        } else {
            LogUtils.fileLogdln(TAG, "doSendMsg ...sendingQueue.size()=0");
        }

    }

    /**
     * Moves each frame onto businessPool, where callbacks may send further messages and wait on
     * the blocking map. Frames without a body are ignored.
     */
    @Override
    public void onPrimaryDataReceived(final InnerMessage recData) {
        executeOnWorkPool(new Runnable() {
            @Override
            public void run() {
                LogUtils.logi(TAG, "onPrimaryDataReceived thread: " + Thread.currentThread().getName());
                MessageLite messageLite = recData.body();
                if (messageLite == null) {
                    LogUtils.logi(TAG, "onPrimaryDataReceived---recData.body()==null---");
                    return;
                }

                LogUtils.logi(TAG, "onPrimaryDataReceived---recData.body()--" + messageLite.toString());
                short msgCmd = recData.head().getMsg_cmd();
                // A reply completes the pending send with the same msgId, with result 0; the
                // remaining branches handle server pushes.
                if (isResponse(msgCmd, recData)) {//回复消息
                    dealResponseMsg(recData, 0, null);
                } else if (msgCmd == MsgCommand.kNewKeyCmd) {//新密钥推送
                    dealNewKey(recData);
                } else if (msgCmd == MsgCommand.kKickOffReform) {//下线
                    dealKickOff(recData);
                } else if (msgCmd == MsgCommand.kNewMsgReform) {//有新消息推送
                    dealNewMsg(recData);
                } else {
                    LogUtils.logi(TAG, "onPrimaryDataReceived--未知msgCmd: " + msgCmd);
                }
            }
        });
    }

    /**
     * Passes the device number from the KickOffCmd body, or null when called through the public
     * dealKickOff().
     */
    private void dealKickOff(InnerMessage recData) {
        if (recData != null) {
            kickOffInnerListener.onKickOff(((ImMsg.KickOffCmd) recData.body()).getDeviceNum());
        } else {
            kickOffInnerListener.onKickOff(null);
        }
    }

    /**
     * Fetches a new key pair and confirms it: a GetNewKey request goes out at priority 1 with the
     * stored encryption parameters, and when its reply has errorCode 0 a NewKeyConfirm follows.
     * The key pair is stored only inside the confirm callback, whatever resultCode the confirm
     * gets. Nothing is sent while no user is logged in.
     */
    public void dealNewKey(InnerMessage msg) {
        long userId = ImStoreParamUtils.getPersistentUserId();
        if (userId == ConstConfig.USER_ID_DEFAULT) return;
        // keyInts must hold at least four values; they become the first four request arguments.
        int[] keyInts = ImStoreParamUtils.getEncryptParams(true);
        LogUtils.logi(TAG, "dealNewKey --------");
        SendMessageCallback sendMessageCallback = new SendMessageCallback() {


            @Override
            public void operationComplete(long msgId, int resultCode, String result, InnerMessage innerMessage, long sendingTimestamp) {
                // A failed or timed-out request reaches here with a null innerMessage, so both
                // checks guard the cast of the body to GetNewKeyReply.
                if (resultCode == 0 && innerMessage != null) {
                    LogUtils.logi(TAG, "dealNewKey operationComplete sendingTimestamp:" + sendingTimestamp);
                    ImMsg.GetNewKeyReply getNewKeyReply = (ImMsg.GetNewKeyReply) innerMessage.body();
                    if (getNewKeyReply.getErrorCode() == 0) {//成功
                        byte[] encryptKey = getNewKeyReply.getEncryptKey().toByteArray();
                        byte[] decodeKey = getNewKeyReply.getDecodeKey().toByteArray();
                        LogUtils.logi(TAG, getNewKeyReply.getEncryptKey().size() + " 转换前 dealNewKey operationComplete encryptKey 转换后:" + encryptKey.length);
                        LogUtils.logi(TAG, getNewKeyReply.getDecodeKey().size() + " 转换前dealNewKey operationComplete decodeKey:转换后 " + encryptKey.length);

                        // Login is checked again at reply time; if no user is logged in by then,
                        // no confirm is sent and the keys are not stored.
                        long userId = ImStoreParamUtils.getPersistentUserId();
                        if (userId == ConstConfig.USER_ID_DEFAULT) {
                            return;
                        }
                        LogUtils.logi(TAG, "dealNewKey 发送确认消息");
                        InnerMessage confirmMessage = KMessageCreater.createNewKeyConfirm(userId);
                        sendMessage(1, confirmMessage, new SendMessageCallback() {
                            @Override
                            public void operationComplete(long msgId, int resultCode, String result, InnerMessage innerMessage, long sendingTimestamp) {
                                LogUtils.logi(TAG, "dealNewKey sendConform operationComplete 发送确认消息 resultCode:" + resultCode);
                                ImStoreParamUtils.setKeyPair(encryptKey, decodeKey);
                            }
                        });
                    }
                }
            }
        };
        sendMessage(1, KMessageCreater.createGetNewKey(keyInts[0], keyInts[1], keyInts[2], keyInts[3], EncryptUtil.doublekey, EncryptUtil.encrypt_scale, EncryptUtil.iteration_num, userId), sendMessageCallback);
    }


    /**
     * Completes the pending send whose msgId matches, both for server replies (resultCode 0) and
     * for local failures with a KIMError code. The entry is removed before the callback runs, so a
     * later reply, timeout or write failure for the same msgId finds nothing and is ignored; then
     * the busy flag is freed and doSendMsg sends the next queued message.
     */
    private void dealResponseMsg(InnerMessage innerMessage, int resultCode, String error) {
        LogUtils.fileLogdln(TAG, "dealResponseMsg thread:" + Thread.currentThread());
        LogUtils.fileLogdln(TAG, "dealResponseMsg innerMessage: " + innerMessage);
        if (innerMessage == null) {
            LogUtils.fileLogdln(TAG, "dealResponseMsg ---if1");
            return;
        }
        if (innerMessage.body() == null) {
            LogUtils.fileLogdln(TAG, "dealResponseMsg ---if2");
            return;
        }
        // Replies are matched to pending sends by msgId alone; a key of -1 is never looked up.
        long key = getKey(innerMessage);
        if (key == -1L) {
            LogUtils.fileLogdln(TAG, "dealResponseMsg ---key == -1");
            return;
        }
        SendingMessage sendingMessage = sendingMessageMap.get(key);
        if (sendingMessage != null) {
            LogUtils.fileLogdln(TAG, "收到回复 dealResponseMsg :" + key + "  resultCode: " + resultCode + "  error: " + error);

            removeByKey(key);
            LogUtils.fileLogdln(TAG, "dealResponseMsg sendingMessageMap.remove: " + key);

            LogUtils.logQue(sendingQueue, sendingMessageMap);
            // Uses the stored priority, so finishing a priority 2 message leaves the ordered
            // queue's flag unchanged.
            setSendStatus(1, sendingMessage.getPriotity());
            InnerMessage innerMessageReceive = null;
            // Only a success hands the message to the callback; on errors the callback gets null
            // and must rely on resultCode and error.
            if (resultCode == 0) {
                innerMessageReceive = innerMessage;
            }
            SendMessageCallback tSendMessageCallback = sendingMessage.getSendMessageCallback();
            tSendMessageCallback.operationComplete(key, resultCode, error, innerMessageReceive, sendingMessage.getSendingTimestamp());
            // Runs after the callback, so anything the callback queued is already present when the
            // next head is chosen.
            doSendMsg(true);
        } else {
            LogUtils.fileLogdln(TAG, "dealResponseMsg ---已过时:" + key);
        }
    }


    private void dealNewMsg(InnerMessage recData) {//获取新内容
        LogUtils.fileLogdln(TAG, "dealNewMsg 收到新消息:" + getKey(recData));
        dealNewMsgInform(recData);
    }

    /*
    * 处理新消息通知
    * */
    private boolean dealNewMsgInform(InnerMessage recData) {
        // Re-checks the command so only a new-message notice starts a fetch; returns whether it
        // did.
        int msgCmd = recData.head().getMsg_cmd();
        if (msgCmd != MsgCommand.kNewMsgReform) {
            return false;
        }
        getMsg();
        return true;
    }

    /**
     * Records the notice time on every call, even while a fetch runs; that running fetch ends
     * through getMsgAgain, which starts another round if this time is later than its request. This
     * check is unlocked; getMsg(false) repeats it under the lock.
     */
    @Override
    public void getMsg() {
        recNewInformTimestamp = System.currentTimeMillis();
        LogUtils.fileLogd(TAG, "getMsg---dealNewMsgInform recNewInformTimestamp:" + recNewInformTimestamp);
        LogUtils.fileLogd(TAG, "getMsg---dealNewMsgInform startGetMsgTimestamp:" + startGetMsgTimestamp);
        if (startGetMsgTimestamp > 0L) {//已有获取
            return;
        }
        getMsg(false);
    }


    /*下列数据由外部调用*/
    @Override
    public void dealNewKey() {
        dealNewKey(null);
    }

    @Override
    public void dealKickOff() {
        dealKickOff(null);
    }

    @Override
    protected void reset() {
        // Priority 0 makes the reset take effect, since priority 2 would be ignored.
        setSendStatus(1, 0);
        startGetMsgTimestamp = 0L;
        recNewInformTimestamp = 0L;
        // The next GetMsg request then carries 0 as its max msgId.
        ImStoreParamUtils.setMaxMsgid(0L);
    }

    //获取离线消息或未读消息
    private void getMsg(boolean isContinue) {
        // Sends one GetMsg request carrying the stored max msgId. isContinue false starts a cycle
        // and must win the startGetMsgTimestamp claim; isContinue true is a follow-up page from
        // dealNext inside a cycle that already holds it.
        long receiver = ImStoreParamUtils.getPersistentUserId();//接收方userId
        if (receiver == ConstConfig.USER_ID_DEFAULT) {//未登录
            this.startGetMsgTimestamp = 0L;
            LogUtils.fileLogd(TAG, "getMsg receiver == ConstConfig.USER_ID_DEFAULT:" + receiver);
            return;
        }

        LogUtils.fileLogd(TAG, "getMsg isContinue:" + isContinue);
        if (!isContinue) {
            // Check and set happen under the lock, so two notices arriving together start only one
            // cycle.
            synchronized (this) {
                if (startGetMsgTimestamp > 0L) {//已经启动
                    LogUtils.fileLogd(TAG, "getMsg --if--if-- startGetMsgTimestamp:" + startGetMsgTimestamp);
                    return;
                }
                //开始标记
                startGetMsgTimestamp = System.currentTimeMillis();
            }
            LogUtils.fileLogd(TAG, "getMsg startGetMsgTimestamp 赋值:" + startGetMsgTimestamp);
        }
        LogUtils.fileLogd(TAG, "getMsg startGetMsgTimestamp:" + startGetMsgTimestamp);
        sendMessage(1, KMessageCreater.createGetMsg(ImStoreParamUtils.getMaxMsgid(), receiver), new SendMessageCallback() {
            @Override
            public void operationComplete(long msgId, int resultCode, String result, InnerMessage message, final long sendingTimestamp) {
                LogUtils.logi(TAG, "getMsg operationComplete sendingTimestamp111:" + sendingTimestamp);
                // Returned messages go on to dedupe and confirm; an empty result or any failure
                // ends the cycle by clearing the flag, and getMsgAgain then catches notices that
                // came in meanwhile. sendingTimestamp is the time this request was written, the
                // reference for that check.
                if (resultCode == 0 && message != null) {
                    ImMsg.GetMsgReply getMsgReply = (ImMsg.GetMsgReply) message.body();
                    if (getMsgReply.getErrorCode() == 0) {
                        LogUtils.fileLogd(TAG, "getMsg operationComplete sendingTimestamp222:" + sendingTimestamp);
                        final int hasMsg = getMsgReply.getHasMsg();
                        if (getMsgReply.getMsgTotal() > 0) {
                            LogUtils.fileLogd(TAG, "getMsg sendConform ");
                            sendConform2(sendingTimestamp, hasMsg, getMsgReply);
                        } else {
                            startGetMsgTimestamp = 0L;
                            LogUtils.fileLogd(TAG, "getMsg operationComplete else else -- = 0");
                            getMsgAgain(sendingTimestamp, recNewInformTimestamp);
                        }
                        return;
                    }
                }
                startGetMsgTimestamp = 0L;
                LogUtils.fileLogd(TAG, "getMsg operationComplete if -- = 0");
                getMsgAgain(sendingTimestamp, recNewInformTimestamp);

            }
        });
    }

    /**
     * Compares the received batch with the temp map, fetched before the batch is saved, to decide
     * what to show and confirm. Example: temp {5, 6, 7}, received [6, 7, 8]: 6 is the first match,
     * so 6, 7 and 8 all count as repeated, 5 is left over, and the partial case shows 5, then
     * confirms and shows 6, 7 and 8.
     */
    private void sendConform2(long lastExactGetMsgT, int hasMsg, ImMsg.GetMsgReply msgReplyObj) {
        //接收方
        final long receiver = ImStoreParamUtils.getPersistentUserId();
        LogUtils.fileLogd(TAG, "sendConform2 receiver:" + receiver + "  lastExactGetMsgT:" + lastExactGetMsgT + "  hasMsg:" + hasMsg);
        if (receiver == ConstConfig.USER_ID_DEFAULT) {
            startGetMsgTimestamp = 0L;
            LogUtils.fileLogd(TAG, "sendConform2 receiver if ");
            return;
        }

        Map<Long, KMessage> tempMsgMap = ConfirmHelper.getTempMsgMap();
        final List<KMessage> kMessagesRec = ConfirmHelper.entities2MsgList(msgReplyObj.getMsgListList(), receiver);

        if (tempMsgMap != null) {
            for (Map.Entry<Long, KMessage> longKMessageEntry : tempMsgMap.entrySet()) {
                LogUtils.fileLogd(TAG,  "sendConform2  allTempMsgMap: " + longKMessageEntry.getValue().toString());
            }
        }

        for (KMessage kMessage : kMessagesRec) {
            LogUtils.fileLogd(TAG, "sendConform2  kMessagesRec: " + kMessage.toString());
        }

        ConfirmHelper.saveRecTempMsg(kMessagesRec);

//判断是否重复:可能部分，可能全部
//        比较和临时表中的数据比较，如果完全不重复，那一次界面上走一遍，否则分两次界面上走，确认需要一直到第二次确认为止。
        if (tempMsgMap == null || tempMsgMap.size() == 0) {
            LogUtils.fileLogd(TAG,  "sendConform2 "+"  临时表无数据 ");
            List<KMessage> allRec = kMessagesRec;
            doConfirm(allRec, null, receiver, hasMsg, lastExactGetMsgT);
        } else {

            LogUtils.fileLogd(TAG, "sendConform2 "+"  临时表数据: " + tempMsgMap.size());

            List<KMessage> repeatedMsgs = new ArrayList<>();
            List<KMessage> leftTempMsgs = new ArrayList<>();
            boolean isAbove = false;
            Map<Long, KMessage> tempMsgMap2 = new LinkedHashMap<>();
            tempMsgMap2.putAll(tempMsgMap);
            // 从第一条与临时表重复的消息开始，其后全部算作重复
            for (KMessage recTemp : kMessagesRec) {
                // After the first received message found in the temp map, isAbove stays true and
                // every later one counts as repeated whether or not it is in the map. Matches are
                // removed from the copy tempMsgMap2, leaving the temp entries the server did not
                // resend.
                if (isAbove || tempMsgMap.get(recTemp.msgId()) != null) {
                    isAbove = true;
                    tempMsgMap2.remove(recTemp.msgId());
                    repeatedMsgs.add(recTemp);
                }
            }

            if (tempMsgMap2.size() > 0) {
                leftTempMsgs.addAll(tempMsgMap2.values());
            }

            // No overlap: the old temp entries are shown first, then dealNext confirms and shows
            // the received batch. Example: temp {5}, received [8, 9] gives dealMsgAndUI([5], [8,
            // 9]).
            if (repeatedMsgs.size() == 0) {//全部都不重复
                LogUtils.fileLogd(TAG, "sendConform2 if 全部都不重复 ");
                dealMsgAndUI(leftTempMsgs, kMessagesRec, receiver, hasMsg, lastExactGetMsgT);
            }
            else if (leftTempMsgs.size() > 0 && repeatedMsgs.size() > 0) {//部分都不重复
                // The whole received batch, not just the repeated tail, is confirmed and shown
                // after the leftovers.
                LogUtils.fileLogd(TAG, "sendConform2 else if 部分不重复 ");
                repeatedMsgs.clear();
                repeatedMsgs.addAll(kMessagesRec);
                dealMsgAndUI(leftTempMsgs, repeatedMsgs, receiver, hasMsg, lastExactGetMsgT);
            } else {//全部都重复
                // Every temp entry was matched, so the received batch is confirmed at once.
                // Example: temp {6}, received [4, 6]: 6 is repeated, nothing is left over, so [4,
                // 6] is confirmed.
                LogUtils.fileLogd(TAG, "sendConform2 else  全部都重复 ");
                doConfirm(kMessagesRec, null, receiver, hasMsg, lastExactGetMsgT);
            }
        }
    }

    /**
     * Gets a list of pairs for kMessages from ConfirmHelper through a callback, builds a confirm
     * carrying its size and the pairs, and sends it. kMessagesOld is only passed on to
     * sendMessageConfirm.
     */
    private void doConfirm(final List<KMessage> kMessages, final List<KMessage> kMessagesOld, final long receiver, final int hasMsg, final long lastExactGetMsgT) {
        LogUtils.fileLogd(TAG, "sendConform2 "+" doConfirm --- " + kMessages.size());
        for (KMessage kMessage : kMessages) {
            LogUtils.fileLogd(TAG, "sendConform2 "+" doConfirm ---msgs: " + kMessage.toString());
        }
        if (kMessagesOld != null) {
            for (KMessage kMessage : kMessagesOld) {
                LogUtils.fileLogd(TAG, "sendConform2 "+" doConfirm ---msgsNext: " + kMessage.toString());
            }
        }
        ConfirmHelper.isMsgLegal(kMessages, new ConfirmHelper.MsgsLegalCallback() {
            @Override
            public void onResult(List<Pair<Long, Integer>> msgLegals) {
                LogUtils.fileLogd(TAG, "sendConform2 "+" doConfirm msgLegals.size --- " + msgLegals.size());
                for (Pair<Long, Integer> msgLegal : msgLegals) {
                    LogUtils.logi(TAG, "sendConform2 "+" doConfirm   onResult: " + msgLegal.first + " -- " + msgLegal.second);
                }
                InnerMessage confirmMessage = KMessageCreater.createConfirmMsg(msgLegals.size(), receiver, msgLegals);
                sendMessageConfirm(confirmMessage, kMessages, kMessagesOld, receiver, hasMsg, lastExactGetMsgT, ALL_TRY_TIMES);
            }
        });
    }


    /**
     * Sends the confirm at priority 1. On success the last element's msgId is stored as the max
     * msgId the next GetMsg carries, so kMessages must be non-empty, and the batch is then
     * processed for display. On failure it retries while currentTryTimes is below ALL_TRY_TIMES,
     * otherwise it ends the cycle by clearing startGetMsgTimestamp.
     */
    private void sendMessageConfirm(final InnerMessage confirmMsg, final List<KMessage> kMessages, final List<KMessage> kMessagesOld, final long receiver, final int hasMsg, final long lastExactGetMsgT, final int currentTryTimes) {
        LogUtils.fileLogd(TAG, "sendConform2 sendMessageConfirm currentTryTimes:" + currentTryTimes + " confirmMsg:" + confirmMsg.msgId());
        sendMessage(1, confirmMsg, new SendMessageCallback() {
            @Override
            public void operationComplete(long msgId, int resultCode, String result, InnerMessage innerMessage, long sendingTimestamp) {
                LogUtils.fileLogd(TAG, "sendConform2 sendMessageConfirm operationComplete resultCode:" + resultCode);
                if (resultCode == 0) {
                    ImStoreParamUtils.setMaxMsgid(kMessages.get(kMessages.size() - 1).msgId());
                    //界面+接口回调函数
                    dealMsgAndUI(kMessages, kMessagesOld, receiver, hasMsg, lastExactGetMsgT);
                } else {
                    if (currentTryTimes < ALL_TRY_TIMES) {
                        LogUtils.fileLoge(TAG, "sendConform2 sendMessageConfirm  operationComplete currentTryTimes:" + currentTryTimes);
                        sendMessageConfirm(confirmMsg, kMessages, kMessagesOld, receiver, hasMsg, lastExactGetMsgT, currentTryTimes + 1);
                    } else {
                        startGetMsgTimestamp = 0L;
                        LogUtils.fileLoge(TAG, "sendConform2 sendMessageConfirm  operationComplete 最终失败");
                    }
                }
            }
        });
    }

    //处理界面显示、调用接口回调函数
    private void dealMsgAndUI(final List<KMessage> kMessages, final List<KMessage> kMessagesOld, final long receiver, final int hasMsg, final long lastExactGetMsgT) {
        // Processes kMessages through ConfirmHelper.dealRecMessage2, hands the results to
        // receiveMessageListener, then continues with kMessagesOld through dealNext. closeDb(1)
        // runs first in the callback, success or failure. On failure the cycle ends by clearing
        // the flag and kMessagesOld is not handled.
        LogUtils.fileLogd(TAG, "sendConform2 dealMsgAndUI--" );
        for (KMessage kMessage : kMessages) {
            LogUtils.fileLogd(TAG, "sendConform2 "+" dealMsgAndUI ---msgs: " + kMessage.toString());
        }
        if (kMessagesOld != null) {
            for (KMessage kMessage : kMessagesOld) {
                LogUtils.fileLogd(TAG, "sendConform2 "+" dealMsgAndUI ---msgsNext: " + kMessage.toString());
            }
        }
        DefaultCloseDbFutureListener closeDbFutureListener = new DefaultCloseDbFutureListener();
        dbCloseHelper.addDbCloseListener(1, closeDbFutureListener);

        ConfirmHelper.dealRecMessage2(kMessages, new ConfirmHelper.DealMsgCallback() {
            @Override
            public void onResult(boolean isSuccess, List<KMessage> uiMsgs, List<SystemMessage> systemMessages) {
                dbCloseHelper.closeDb(1);
                if (isSuccess) {
                    if (uiMsgs != null) {
                        LogUtils.fileLogd(TAG, "sendConform2 dealMsgAndUI onResult--uiMsgs: " + uiMsgs.size());
                        for (KMessage uiMsg : uiMsgs) {
                            LogUtils.fileLogd(TAG, "sendConform2 "+" dealMsgAndUI onResult--uiMsg " +
                                    "msgId: " + uiMsg.toString());
                        }
                    } else {
                        LogUtils.fileLogd(TAG, "sendConform2 dealMsgAndUI onResult--uiMsgs==null ");
                    }

                    if (systemMessages != null) {
                        LogUtils.fileLogd(TAG, "sendConform2 dealMsgAndUI onResult--sysMsgs: " + systemMessages.size());
                        for (SystemMessage systemMessage : systemMessages) {
                            LogUtils.fileLogd(TAG, "sendConform2 dealMsgAndUI onResult--sysMsg: " + systemMessage.toString());
                        }
                    } else {
                        LogUtils.fileLogd(TAG, "sendConform2 dealMsgAndUI onResult--sysMsgs==null ");
                    }
                    // Listeners get only non-empty lists; with no listener set the results are
                    // dropped but the cycle still continues.
                    if (receiveMessageListener != null) {
                        if (uiMsgs != null && uiMsgs.size() > 0) {
                            receiveMessageListener.onMessageReceived(uiMsgs);
                        }
                        if (systemMessages != null && systemMessages.size() > 0) {
                            receiveMessageListener.onSystemMessageReceived(systemMessages);
                        }
                    }
                    dealNext(receiver, hasMsg, lastExactGetMsgT, kMessagesOld);
                } else {
                    startGetMsgTimestamp = 0L;
                    LogUtils.fileLoge(TAG, "sendConform2 dealMsgAndUI operationComplete onResult fail");
                }
            }
        });
    }

    /**
     * Picks the next step: pending received messages in kMessagesOld are confirmed next; otherwise
     * hasMsg 1 requests another page while keeping the cycle claimed, and any other value ends the
     * cycle and checks for notices that came in meanwhile.
     */
    private void dealNext(long receiver, int hasMsg, long lastExactGetMsgT, List<KMessage> kMessagesOld) {
        if (kMessagesOld != null) {
            LogUtils.fileLogd(TAG, "sendConform2 dealNext--if");
            doConfirm(kMessagesOld, null, receiver, hasMsg, lastExactGetMsgT);
        } else {
            if (hasMsg == 1) {
                LogUtils.fileLogd(TAG, "sendConform2 dealNext--else if");
                getMsg(true);
            } else {
                LogUtils.fileLogd(TAG, "sendConform2 dealNext--else ");
                startGetMsgTimestamp = 0L;
                getMsgAgain(lastExactGetMsgT, recNewInformTimestamp);
            }
        }
    }

    /**
     * Starts a new cycle only if a notice arrived after the finished request was written. Example:
     * request written at 1000 ms, notice recorded at 1200 ms: 1200 > 1000, so getMsg(false) runs;
     * a notice at 900 ms starts nothing.
     */
    private void getMsgAgain(long lastExactGetMsgT, long lastNewInformT) {
        LogUtils.fileLogd(TAG, "getMsgAgain Timestamp lastExactGetMsgT:" + lastExactGetMsgT + " lastNewInformT:" + lastNewInformT);
        //最后一次确认接收的时间，服务器新消息通知时间
        if (lastNewInformT > lastExactGetMsgT) {
            LogUtils.fileLogd(TAG, "getMsgAgain if lastExactGetMsgT");
            getMsg(false);
        }
    }

    /**
     * 判断是否回复
     *
     * @param msg_cmd     消息类型
     * @param innerMessage 数据
     * @return 是否为回复消息
     */
    private boolean isResponse(short msg_cmd, InnerMessage innerMessage) {
        // Frames without a body are never replies.
        if (innerMessage.body() == null) {
            return false;
        }
        if (replyCmdList.contains(msg_cmd)) {
            return true;
        }
        return false;
    }

    /**
     * The msgId is the key for sendingMessageMap and the blocking map, so a reply must carry the
     * msgId of its request.
     */
    private long getKey(InnerMessage innerMessage) {
        return innerMessage.msgId();
    }


    /**
     * Used for first attempts; isBanGet true makes doSend respect the busy flag, while retries
     * from sendMessageFailComplete pass false because their first attempt already set it.
     */
    private void sendMsg(InnerMessage innerMessageSend, int priotity, int currentSendTimes) {
        doSend(innerMessageSend, priotity, currentSendTimes, true);
    }

    /**
     * Writes one attempt and arms a reply timeout. A missing channel or an exception completes the
     * message with an error through dealResponseMsg; a message no longer in sendingMessageMap is
     * not written. currentTime counts attempts from 1 and is compared with MAX_FAIL_TIMES on
     * failure.
     */
    private void doSend(final InnerMessage innerMessage, final int priotity, final int currentTime, final boolean isBanGet) {
        LogUtils.fileLogdln(TAG, "doSend 1 ... " + innerMessage + "  currentTime: " + currentTime);

        LogUtils.fileLogdln(TAG, "doSend thread:" + Thread.currentThread());
        // Returns without writing while another ordered message awaits its reply.
        if (isBanGet) {
            LogUtils.fileLogdln(TAG, "doSend ..1.1.");
            if (isBanGetMsg(priotity)) {
                return;
            }
            LogUtils.fileLogdln(TAG, "doSend ...1.2. ");
        }
        // No channel: fails with UN_LOGIN_ERROR, which frees the busy flag and moves to the next
        // message.
        if (getClientChannel() == null) {
            LogUtils.fileLogdln(TAG, "doSend getClientChannel() == null ... " + ImStoreParamUtils.getPersistentUserId());
            dealResponseMsg(innerMessage, KIMError.UN_LOGIN_ERROR, "发送失败");
            return;
        }
        LogUtils.fileLogdln(TAG, "doSend 2 ... ");
        if (!isCanSend(innerMessage)) {
            dealResponseMsg(innerMessage, KIMError.SENDING_MAP_ERROR, "发送失败");
            return;
        }
        LogUtils.fileLogdln(TAG, "doSend 3 ... ");
        // Set before writing. From here until dealResponseMsg resets it, doSendMsg sends nothing
        // else, which keeps one non-immediate message in flight. The checks are repeated with the
        // set under the lock, so two threads that took the same queue head cannot both write it.
        synchronized (this) {
            if ((isBanGet && isBanGetMsg(priotity)) || !isCanSend(innerMessage)) {
                return;
            }
            setSendStatus(0, priotity);
        }
        LogUtils.fileLogdln(TAG, "doSend 4 ...real:" + getKey(innerMessage) + "  currentTime: " + currentTime);
        // The write time reaches the callback as sendingTimestamp; getMsg uses it as the reference
        // for getMsgAgain.
        SendingMessage sendingMessage = sendingMessageMap.get(innerMessage.msgId());
        if (sendingMessage != null) {
            sendingMessage.setSendingTimestamp(System.currentTimeMillis());
        }

        try {
            // Each attempt gets its own timeout and write listener: a failed write cancels the
            // timeout, and a fired timeout removes the write listener, so each path disables the
            // other for this attempt.
            TimeoutRunnable timeoutRunnable = new TimeoutRunnable(innerMessage, currentTime, priotity);
            // A successful write leaves the timeout armed; only the reply removing the entry from
            // sendingMessageMap makes the timeout do nothing, through isCanSend.
            ScheduledFuture<?> sendTimeoutFuture = getClientChannel().eventLoop().schedule(timeoutRunnable, TIME_OUT, TimeUnit.SECONDS);
            final SendChannelFutureListener sendChannelFutureListener = new SendChannelFutureListener(innerMessage, currentTime, priotity, sendTimeoutFuture);
            final ChannelFuture future = getClientChannel().writeAndFlush(innerMessage).addListener(sendChannelFutureListener);

            timeoutRunnable.addKObserver(new KObserver<Boolean>() {
                @Override
                public void update(Boolean data) {
                    LogUtils.fileLogdln(TAG, "timeoutRunnable-update-" + " thread:" + Thread.currentThread());
                    future.removeListener(sendChannelFutureListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.fileLoge(TAG, "sendMsg- Exception: " + e.getMessage());
            dealResponseMsg(innerMessage, KIMError.UNKNOWN, e.getMessage());
        }
    }

    /**
     * True only while the message still has an entry in sendingMessageMap, meaning no reply or
     * final failure has completed it yet.
     */
    private boolean isCanSend(InnerMessage innerMessage) {
        if (getKey(innerMessage) == -1) {
            return false;
        }
        return sendingMessageMap.get(getKey(innerMessage)) != null;
    }

    /**
     * 消息发送失败处理
     *
     * @param innerMessageSend 消息
     * @param currentSendTimes 当前发送次数
     * @param priotity         发送的优先级
     */
    private void sendMessageFailComplete(final InnerMessage innerMessageSend, final int currentSendTimes, final int priotity, boolean isWait, int timeoutCode, String timeoutErrorMsg) {
        // Already completed, for example by a reply just before the timeout fired.
        if (!isCanSend(innerMessageSend)) {
            return;
        }
        // Example: attempt 1 times out after 15 s and is resent as 2, then as 3; when attempt 3
        // fails, 3 >= 3, so the message fails with the given code after about 45 s.
        if (currentSendTimes >= MAX_FAIL_TIMES) {
            LogUtils.fileLogdln(TAG, "sendMessageFailComplete if  ... " + currentSendTimes);
            dealResponseMsg(innerMessageSend, timeoutCode, timeoutErrorMsg);
        } else {
            LogUtils.fileLogdln(TAG, "sendMessageFailComplete else ...waitReSend: " + isWait + " ..currentSendTimes:" + currentSendTimes);
            // Write failures wait RESEND_WAIT_TIME on the event loop before resending; timeouts
            // resend at once since TIME_OUT has already passed. Resends skip the busy check
            // because this message's first attempt set the flag.
            if (isWait) {
                getClientChannel().eventLoop().schedule(new Runnable() {
                    @Override
                    public void run() {
                        doSend(innerMessageSend, priotity, currentSendTimes + 1, false);
                    }
                }, RESEND_WAIT_TIME, TimeUnit.SECONDS);

            } else {
                doSend(innerMessageSend, priotity, currentSendTimes + 1, false);
            }
        }
    }

    /**
     * Runs on the fixed pool of 3 business threads; tasks queue when all three are busy.
     */
    public static void executeOnWorkPool(Runnable runnable) {
        businessPool.execute(runnable);
    }

    public static void executeOnSendPool(Runnable runnable) {
        sendMsgPool.execute(runnable);
    }

    public static void executeOnGetPool(Runnable runnable) {
        getMsgPool.execute(runnable);
    }

    //发送消息的监听者
    private class SendChannelFutureListener implements ChannelFutureListener {
        //发送的消息
        private InnerMessage innerMessage;
        /**
         * Attempt number of this write, passed on so the retry counts up.
         */
        private int currentSendTimes;
        private int priotity;//发送的优先级
        /**
         * The reply timeout armed for the same attempt; cancelled on write failure so the retry
         * below is the only handling.
         */
        ScheduledFuture<?> sendTimeoutFuture;

        public SendChannelFutureListener(InnerMessage innerMessage, int currentSendTimes, int priotity, ScheduledFuture<?> sendTimeoutFuture) {
            this.innerMessage = innerMessage;
            this.currentSendTimes = currentSendTimes;
            this.priotity = priotity;
            this.sendTimeoutFuture = sendTimeoutFuture;
        }

        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            // The cast for logging requires the written message to be a KInnerMessage.
            LogUtils.logi(TAG, "SendChannelFutureListener operationComplete: " + ((KInnerMessage) innerMessage).msgId() + " -- " + future.isSuccess());
            LogUtils.fileLogdln(TAG, "SendChannelFutureListener thread:" + Thread.currentThread());
            // A successful write needs nothing here; completion then comes from the reply or the
            // timeout.
            if (!future.isSuccess()) {
                sendTimeoutFuture.cancel(false);

                String errorMsg = future.cause().getMessage();
                // With the network inactive the text becomes NET_NO_ERROR_INFO; otherwise the
                // cause's message is kept, with a default when it is null or empty.
                if (!KIMNetWorkManager.getInstance().isActive()) {
                    errorMsg = ErrorInfo.NET_NO_ERROR_INFO;
                } else {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "发送失败";
                    }
                }
                LogUtils.fileLogdln(TAG, "SendChannelFutureListener fail: " + future.cause() + "  --:" + errorMsg);
                // isWait true makes the resend wait RESEND_WAIT_TIME.
                sendMessageFailComplete(innerMessage, currentSendTimes, priotity, true, KIMError.NET_SEND_ERROR, errorMsg);
            }
        }
    }

    /**
     * Fires TIME_OUT seconds after a write. It first notifies its observers, which detach the
     * write listener so a late write failure for this attempt is ignored, then resends at once or
     * fails through sendMessageFailComplete; if a reply already completed the message, isCanSend
     * stops it there.
     */
    class TimeoutRunnable extends KDefaultSubject<Boolean> implements Runnable {
        private InnerMessage innerMessage;
        private int currentTime;
        private int priotity;

        public TimeoutRunnable(InnerMessage innerMessage, int currentTime, int priotity) {
            this.innerMessage = innerMessage;
            this.currentTime = currentTime;
            this.priotity = priotity;
        }

        @Override
        public void run() {
            LogUtils.fileLogdln(TAG, "TimeoutRunnable thread:" + Thread.currentThread());
            notifyData(true);
            LogUtils.fileLogdln(TAG, "TimeoutRunnable run ...innerMessage: " + innerMessage);
            sendMessageFailComplete(innerMessage, currentTime, priotity, false, KIMError.NET_TIMEOUT_REPLY_ERROR, "发送失败");
        }
    }

}
