/*
 * Static hub that sends outgoing chat messages and passes incoming ones out to listeners. A send
 * marks the message in progress and stores it on the save pool. It then fires onAttach on the UI
 * thread, uploads any media on the upload pool and sends through MessageSendHelpr on the send
 * queue. The final status is stored and reported to the per-call callback and to every registered
 * status callback. Incoming batches from KimInnerClient are grouped on the work pool into regular,
 * recall and command sets and delivered on the UI thread. registerReceiveMsg must run before any
 * incoming event can reach these listeners.
 */
package ixvivex.com.kimsdk.external;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ixvivex.com.kimsdk.SendAndRec.ReceiveMessageListener;
import ixvivex.com.kimsdk.common.KIMError;
import ixvivex.com.kimsdk.external.assistant.AuthFailListener;
import ixvivex.com.kimsdk.external.assistant.ContactListener;
import ixvivex.com.kimsdk.external.assistant.DynamicListener;
import ixvivex.com.kimsdk.external.assistant.FriendInfoListener;
import ixvivex.com.kimsdk.external.assistant.KickOffListener;
import ixvivex.com.kimsdk.external.assistant.LogOutCallback;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBackDefault;
import ixvivex.com.kimsdk.external.assistant.MsgWithFileStatusCallBack;
import ixvivex.com.kimsdk.external.assistant.RecMessageListener;
import ixvivex.com.kimsdk.external.assistant.SendBatchMsgCallback;
import ixvivex.com.kimsdk.external.assistant.SendMsgCallback;
import ixvivex.com.kimsdk.external.assistant.SystemMessageListener;
import ixvivex.com.kimsdk.external.conversation.KConversation;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.messageimpl.body.KMediaMsgBody;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.external.personnel.User;
import ixvivex.com.kimsdk.external.systemMsg.CmdBodyHelper;
import ixvivex.com.kimsdk.manager.KimInnerClient;
import ixvivex.com.kimsdk.protocol.BodyInfo.ErrorInfo;
import ixvivex.com.kimsdk.protocol.message.KErrorInnerMessage;
import ixvivex.com.kimsdk.protocol.util.MessageSendHelpr;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.SendingTbManager;
import ixvivex.com.kimsdk.utils.FileUtils;
import ixvivex.com.kimsdk.utils.ConstConfig;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.JsonUtil;
import ixvivex.com.kimsdk.utils.LogUtils;
import ixvivex.com.kimsdk.utils.fileUtils.DownloadCallback;
import ixvivex.com.kimsdk.utils.fileUtils.DownloadGlobalCallback;
import ixvivex.com.kimsdk.utils.fileUtils.FileLoad;
import ixvivex.com.kimsdk.utils.fileUtils.UploadFileListCallback;
import ixvivex.com.kimsdk.utils.fileUtils.UploadResultBean;

//消息接收和发送管理
public class KMessageManager {

    public static final String TAG = KMessageManager.class.getSimpleName();

    private static List<RecMessageListener> receiveMsgListenerPool = new ArrayList<>(); //消息接收监听集合
    private static List<ContactListener> mContactListeners = new CopyOnWriteArrayList<>(); //好友申请，增加，删除
    private static List<FriendInfoListener> mFriendInfoListeners = new ArrayList<>(); //好友信息监听
    /**
     * Gets the system messages whose type is neither 10 nor 11, one list per incoming batch,
     * through onRecSystemMessage on the UI thread.
     */
    private static List<SystemMessageListener> mSystemMessageListeners = new ArrayList<>();
    /**
     * Told the sender ids recorded from command types 25 and 26 at the end of each incoming batch.
     * Only the last sender of each kind in a batch is reported.
     */
    private static List<DynamicListener> mDynamicListeners = new ArrayList<>();
    /**
     * Notified on the UI thread once the logout started by the inner client's kick-off hook
     * reports back, whatever its result code.
     */
    private static List<KickOffListener> mKickOffListeners = new ArrayList<>();
    /**
     * Notified by globalAuthFailListener after its logout completes. That handler is reached from
     * the inner client's auth-fail hook and from any send that ends with
     * KIMError.USER_KILLED_ERROR.
     */
    private static List<AuthFailListener> mAuthFailListeners = new ArrayList<>();

    /**
     * Global status observers. Each send calls onAttach, onSuccess or onFailed on every entry,
     * always after the per-call callback. Entries that implement MsgWithFileStatusCallBack may
     * also get onFileUploadSuccess.
     */
    private static List<MessageStatusCallBack> messageStatusCallBacks = new ArrayList<>();

    /**
     * Global observers of downloadAttachment events, called before the per-call DownloadCallback.
     * Automatic voice downloads from onReceiveVoiceMessage never reach them.
     */
    private static List<DownloadGlobalCallback> downloadCallbackList = new ArrayList<>();

    /**
     * Runs protocol sends, recalls and the sweep of in-progress messages. Up to ten tasks run at
     * once, so two sends queued in order may complete in either order.
     */
    public static ExecutorService sendQueue = Executors.newFixedThreadPool(10);
    /**
     * Runs the database insert of every new outgoing message, which must finish before the message
     * is attached or sent.
     */
    public static ExecutorService saveThread = Executors.newFixedThreadPool(5);
    /**
     * Builds the upload list and starts FileLoad.upload for media messages, off the UI thread
     * where uploadAttachment is called.
     */
    public static ExecutorService uploadThread = Executors.newFixedThreadPool(5);
    /**
     * 下载线程池
     */
    public static ExecutorService downloadThread = Executors.newFixedThreadPool(5);
    /**
     * 程序内部其他线程池
     */
    public static ExecutorService workPool = Executors.newFixedThreadPool(5);

    /**
     * Duplicates by equals are ignored. Apart from the contact listener list, none of these lists is synchronized.
     */
    public static void adMessageStatusCallBack(MessageStatusCallBack callBack) {
        if (!messageStatusCallBacks.contains(callBack)) {
            messageStatusCallBacks.add(callBack);
        }
    }

    public static void removeMessageStatusCallBack(MessageStatusCallBack callBack) {
        if (messageStatusCallBacks.contains(callBack)) {
            messageStatusCallBacks.remove(callBack);
        }
    }

    public static void addReceiveMessageListener(RecMessageListener receiveMsgListener) {
        if (!receiveMsgListenerPool.contains(receiveMsgListener)) {
            receiveMsgListenerPool.add(receiveMsgListener);
        }
    }

    public static void removeReceiveMessageListener(RecMessageListener receiveMsgListener) {
        if (receiveMsgListenerPool.contains(receiveMsgListener)) {
            receiveMsgListenerPool.remove(receiveMsgListener);
        }
    }

    public static  void addFriendInfoListeners(FriendInfoListener friendInfoListener) {
        if (!mFriendInfoListeners.contains(friendInfoListener))
            mFriendInfoListeners.add(friendInfoListener);
    }

    public static void removeFriendInfoListeners(FriendInfoListener friendInfoListener) {
        if (mFriendInfoListeners.contains(friendInfoListener))
            mFriendInfoListeners.remove(friendInfoListener);
    }

    /**
     * mContactListeners is copy-on-write, so a listener that removes itself while onRecFriend* is
     * looping over the list on a work-pool thread does not disturb that loop.
     */
    public static  void addContactListener(ContactListener contactListener) {
        if (!mContactListeners.contains(contactListener))
            mContactListeners.add(contactListener);
    }

    public static void removeContactListener(ContactListener contactListener) {
        if (mContactListeners.contains(contactListener))
            mContactListeners.remove(contactListener);
    }

    public static  void addSystemMessageListener(SystemMessageListener systemMessageListener) {
        if (!mSystemMessageListeners.contains(systemMessageListener))
            mSystemMessageListeners.add(systemMessageListener);
    }

    public static void removeSystemMessageListener(SystemMessageListener contactListener) {
        if (mSystemMessageListeners.contains(contactListener))
            mSystemMessageListeners.remove(contactListener);
    }

    public static  void addDynamicListener(DynamicListener dynamicListener) {
        if (!mDynamicListeners.contains(dynamicListener))
            mDynamicListeners.add(dynamicListener);
    }

    public static void removeDynamicListener(DynamicListener dynamicListener) {
        if (mDynamicListeners.contains(dynamicListener))
            mDynamicListeners.remove(dynamicListener);
    }

    public static  void addKickOffListener(KickOffListener kickOffListener) {
        if (!mKickOffListeners.contains(kickOffListener))
            mKickOffListeners.add(kickOffListener);
    }

    public static void removeKickOffListener(KickOffListener dynamicListener) {
        if (mKickOffListeners.contains(dynamicListener))
            mKickOffListeners.remove(dynamicListener);
    }

    public static  void addAuthFailListener(AuthFailListener authFailListener) {
        if (!mAuthFailListeners.contains(authFailListener))
            mAuthFailListeners.add(authFailListener);
    }

    public static void removeAuthFailListener(AuthFailListener dynamicListener) {
        if (mAuthFailListeners.contains(dynamicListener))
            mAuthFailListeners.remove(dynamicListener);
    }

    public static void addDownloadFileListener(DownloadGlobalCallback downloadFileListener) {
        if (!downloadCallbackList.contains(downloadFileListener))
            downloadCallbackList.add(downloadFileListener);
    }

    public static void removeDownloadFileListener(DownloadGlobalCallback downloadFileListener) {
        if (downloadCallbackList.contains(downloadFileListener))
            downloadCallbackList.remove(downloadFileListener);
    }

    /**
     * 发送消息入口
     *
     * @param message            消息
     * @param defaultMsgAttrs    消息的扩展字段
     */
    public static void sendMessage(KMessage message,  Map<String, Object> defaultMsgAttrs) {
        // A MessageStatusCallBackDefault is passed so the null-callback check in the fuller
        // overload does not throw. updateSession becomes true through the next overload.
        KMessageManager.sendMessage(message, defaultMsgAttrs, new MessageStatusCallBackDefault());
    }

    public static void sendCmdMessage(KMessage message,  Map<String, Object> defaultMsgAttrs,
                                      MessageStatusCallBack callBack) {
        // With no SystemMessage, the command-attribute step in the full overload is skipped, and
        // nativeComSendSuccess later saves the command without one.
        sendCmdMessage(message, defaultMsgAttrs, null, callBack);
    }

    /**
     * 发送命令消息
     */
    public static void sendCmdMessage(final KMessage message, final Map<String, Object> defaultMsgAttrs, final SystemMessage systemMessage, final MessageStatusCallBack callBack) {
        // Checked before any save is queued, so a null callback throws on the caller's thread
        // rather than inside the save pool.
        if (callBack == null) {
            throw new NullPointerException("sendCmdMessage MessageStatusCallBack is null");
        }

        if (defaultMsgAttrs != null) {
            message.setAttrs(defaultMsgAttrs);
        }


        //7: 命令消息
        if (message.msgType() == 7 && systemMessage != null) {
            // Caller attributes were set above. For a type-7 message with a SystemMessage, a
            // non-empty map from CmdMsgManager is then set by a second setAttrs call. The cast
            // assumes a type-7 message always has a KCmdMsgBody; any other body throws
            // ClassCastException on the caller's thread.
            KCmdMsgBody cmdMsgBody = (KCmdMsgBody) message.msgBody();
            Map<String, Object> cmdAttrs = CmdMsgManager.getCmdMsgAttrs(cmdMsgBody.cmdType(), systemMessage, true);
            if (cmdAttrs != null && cmdAttrs.size() > 0) {
                message.setAttrs(cmdAttrs);
            }
        }

        //1: 发送中
        message.setMsgSendStatus(1);

        // Everything from here runs asynchronously, so sendCmdMessage returns before the message
        // is stored, attached or sent.
        saveThread.execute(new Runnable() {
            @Override
            public void run() {
                // Command messages are stored through CmdMsgManager instead of the conversation
                // store, and no sending-table record is added for them here.
                long autoId = CmdMsgManager.saveSendAddCmdMsg(message);
                LogUtils.logi(TAG, "sendCmdMessage  autoId--" + autoId);
                // An id of -1 means the insert failed. The message is then marked failed and the
                // callback gets DATABASE_INSERT_ERROR with no network attempt.
                if (autoId != -1) {
                    message.setAutoId(autoId);
                    // onAttach fires on the UI thread before the send starts, so observers already
                    // see the stored message with its autoId.
                    executeOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifySendMsgAttach(message, callBack);
                            // storageToMap and updateSession are both true. The SystemMessage is
                            // passed on so that a successful command send can be saved together
                            // with it.
                            nativeSend(message,true, true,    systemMessage,callBack);
                        }
                    });

                } else {
                    sendMsgFailed(message, KIMError.DATABASE_INSERT_ERROR, "发送失败", true, callBack);
                }
            }
        });
    }


    /**
     * 保存本地消息，不发送
     */
    public static void sendLocalMessage(final KMessage message,
                                        final boolean updateSession,
                                        final MessageStatusCallBack callBack) {

        // A single receiver id or a batch receiver list is required. An empty id together with a
        // null batch list throws on the caller's thread.
        if (TextUtils.isEmpty(message.getReceiverId()) && message.getBatchReceiver() == null) {
            throw new NullPointerException("sendMessage: Receiver is null");
        }

        if (callBack == null) {
            throw new NullPointerException("sendMessage: MessageStatusCallBack is null");
        }
        //2: 已发送
        message.setMsgSendStatus(2);

        // The message is stored already marked as sent and never reaches the network or the
        // sending table. onSuccess follows onAttach in the same UI-thread task.
        saveThread.execute(new Runnable() {
            @Override
            public void run() {
                //保存消息并且添加到当前会话列表
                long autoId = MsgAndRecentManager.addMsgAndAddOrUpdateConversation(message, true, updateSession);

                LogUtils.logi(TAG, "sendMessage  autoId--" + autoId);
                if (autoId != -1) {
                    message.setAutoId(autoId);
                    executeOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              notifySendMsgAttach(message, callBack);
                                              notifySendMsgSuccess(message, callBack);
                                          }
                                      });

                } else {
                    // An insert failure takes the same failure path as a send error, including the
                    // status update and the sending-record removal.
                    sendMsgFailed(message, KIMError.DATABASE_INSERT_ERROR, "发送失败", updateSession, callBack);
                }
            }
        });
    }

    /**
     * 发送消息
     *
     * @param message            消息
     * @param defaultMsgAttrs    消息的扩展字段
     * @param sendMsgCallBack    回调
     */
    public static void sendMessage(final KMessage message, final Map<String, Object> defaultMsgAttrs, final MessageStatusCallBack sendMsgCallBack) {
        // Delegates with updateSession true, so the conversation list entry is added or refreshed
        // along with the message.
        sendMessage(message, defaultMsgAttrs, true, sendMsgCallBack);
    }


    public static void sendMessage(final KMessage message, final Map<String, Object> defaultMsgAttrs,
                                   final boolean updateSession,  final MessageStatusCallBack sendMsgCallBack) {
        // Both checks run before anything is queued. A violation throws to the caller, or to the
        // work pool when reached through reSendMsg.
        if (TextUtils.isEmpty(message.getReceiverId()) && message.getBatchReceiver() == null) {
            throw new NullPointerException("sendMessage: Receiver is null");
        }
        if (sendMsgCallBack == null) {
            throw new NullPointerException("sendMessage: MessageStatusCallBack is null");
        }

        if (defaultMsgAttrs != null) {
            message.setAttrs(defaultMsgAttrs);
        }

        // Status 1 is set before the insert, so the stored row starts out in progress. That is the
        // state updateMsgSendStatusIfNecessary turns into failed.
        message.setMsgSendStatus(1);

        saveThread.execute(new Runnable() {
            @Override
            public void run() {
                //保存消息并且添加到当前会话列表
                long autoId = MsgAndRecentManager.addMsgAndAddOrUpdateConversation(message, true, updateSession);
                LogUtils.logi(TAG, "sendMessage  autoId--" + autoId);
                if (autoId != -1) {
                    message.setAutoId(autoId);
                    // The sending-table record, keyed by autoId and type, lets
                    // updateMsgSendStatusIfNecessary find messages left in progress. The success
                    // and failure handlers below remove it again.
                    DbManager.getInstance().getSendingTbManager()
                            .addSendingRecord(autoId, message.msgType());

                    executeOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifySendMsgAttach(message, sendMsgCallBack);
                            // Runs on the UI thread after onAttach. uploadAttachment queues its
                            // own work, so this task does not block on the network.
                            uploadAttachment(message,   updateSession, sendMsgCallBack);
                        }
                    });

                } else {
                    sendMsgFailed(message, KIMError.DATABASE_INSERT_ERROR, "发送失败", updateSession, sendMsgCallBack);
                }
            }
        });
    }

    /**
     * 消息撤回
     */
    public static void recallMessage(final KMessage message,
                                     final Map<String, Object>  defaultMsgAttrs, final MessageStatusCallBack callBack){

        // A separate recall message is built that refers to the original by msgId and copies its
        // conversation type, sender, receivers and group. The original itself is changed only
        // after the server accepts the recall.
        final KMessage recallMsg = KMessage.obtainRecallMsg(message.conversationType(), message.senderId(),
                message.getReceiverId(), message.getBatchReceiver(), message.getGroupId(),message.msgId());

        if (defaultMsgAttrs != null) {
            recallMsg.setAttrs(defaultMsgAttrs);
        }

        // A recall is sent straight to the server, with no local save, no onAttach and no
        // sending-table record.
        executeOnSendQueue(new Runnable() {
            @Override
            public void run() {

                // The result callback may not arrive on the UI thread, so each outcome below is
                // posted back to the UI thread before the callbacks run.
                MessageSendHelpr.protobufSendMsg(KimInnerClient.getmInstance(), true, recallMsg, new SendMsgCallback() {
                    @Override
                    public void operationComplete(final int errorCode, final long sequence, long timeStamp, final String errorMsg) {
                        if (errorCode == 0) {
                            // Only errorCode 0 marks the original as recalled by its own sender.
                            // It is then written back through updateMsgAndUpdateConversation2 with
                            // the last flag false.
                            KMessageHelper.setMsgAsRecalled(message,message.senderId());

                            boolean res = MsgAndRecentManager.updateMsgAndUpdateConversation2(message, true, false);

                            // If that write fails, the callback gets DATABASE_UPDATE_ERROR even
                            // though the server has already accepted the recall.
                            if (res) {
                                executeOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifySendMsgSuccess(message, callBack);
                                    }
                                });

                            } else {
                                executeOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifySendMsgFail(message, KIMError.DATABASE_UPDATE_ERROR, "发送失败", callBack);
                                    }
                                });
                            }


                        } else {
                            executeOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The server's error code and text reach the callbacks
                                    // unchanged, together with the original message, not the
                                    // recall message.
                                    notifySendMsgFail(message, errorCode, errorMsg, callBack);
                                }
                            });

                        }
                    }
                });
            }
        });


    }

    /**
     * 消息重新发送
     */
    public static void reSendMsg(final KMessage kMessage, final Map<String, Object> msgAttrs,
                                 final MessageStatusCallBack sendMsgCallBack) {
        // A fresh message is built from the old body and attributes, and the old one is deleted
        // before the new one is sent. If the delete fails, nothing is sent and the callback is
        // never called. A batch message's copy keeps its batch receiver list. sendMessage's
        // checks throw on the work pool thread, not to the caller.
        executeOnWorkPool(new Runnable() {
            @Override
            public void run() {

                // Only conversation type, sender, receivers, group, body and attributes are
                // carried over. sendMessage then stores the copy as a new row with its own autoId.
                KMessage resendMsg = kMessage.isBatchSend()
                        ? KMessage.obtainSendBatchMsg(kMessage.conversationType(), kMessage.senderId(),
                        kMessage.getBatchReceiver(), kMessage.msgBody())
                        : KMessage.obtainSendMsg(kMessage.conversationType(),
                        kMessage.senderId(), kMessage.getReceiverId(), kMessage.getGroupId(), kMessage.msgBody());
                // The old attributes are set first. A non-null msgAttrs is applied afterwards by
                // sendMessage's own setAttrs call.
                resendMsg.setAttrs(kMessage.getAttrs());

                // deleteMsg runs synchronously on the work-pool thread. Its boolean result alone
                // decides whether the copy is sent.
                boolean deleteRes = MsgAndRecentManager.deleteMsg(kMessage);

                if (deleteRes) {
                    KMessageManager.sendMessage(resendMsg, msgAttrs, sendMsgCallBack);
                } else {
                    LogUtils.logi(TAG, "resendMsg failed because of delete failed");
                }
            }
        });
    }


    /**
     * 确保发送队列无正在发送的消息
     */
    public static void updateMsgSendStatusIfNecessary() {
        /**
         * 逻辑说明
         * 正在发送的消息直接更新为发送失败，并且删除sending表中待发送数据
         */

        if (ImStoreParamUtils.getPersistentUserId() == ConstConfig.USER_ID_DEFAULT ) {
            //如果用户还未登录成功，则return
            return;
        }
        // Only a logged-in user's pending messages are swept, and the sweep writes a file log
        // entry each time it starts.
        LogUtils.fileLogd(TAG, "updateMsgSendStatusIfNecessary --- " );

        // The sweep is queued on the send queue, so this method returns at once, and the database
        // reads happen on that pool.
        executeOnSendQueue(new Runnable() {
            @Override
            public void run() {
                final SendingTbManager sendingTbManager = DbManager.getInstance().getSendingTbManager();

                LogUtils.fileLogd(TAG, "updateMsgSendStatusIfNecessary ---getAllSendingMsg " );

                // A null list and an empty list both end the sweep before anything is written.
                List<KMessage> allSendingMsg = sendingTbManager.getAllSendingMsg();
                if (allSendingMsg == null) return;

                LogUtils.fileLogd(TAG, "updateMsgSendStatusIfNecessary AllSendingMsg: " + allSendingMsg.size() );

                if (allSendingMsg.size() <= 0) return;

                for (KMessage message : allSendingMsg) {
                    // Only rows in status 1 are changed, to 3. Rows in any other status are still
                    // written back as they are and their sending records removed.
                    if (message.sendStatus() == 1) {
                        LogUtils.fileLogd(TAG, "updateMsgSendStatusIfNecessary message: " + message.msgId() );

                        //如果是正在发送消息，则更新为发送失败
                        message.setMsgSendStatus(3);
                    }
                    // The sending record is removed only when this write reports success. A row
                    // whose write fails stays in the table and is seen again by the next sweep.
                    boolean updateMsgRes = MsgAndRecentManager.updateMsgAndUpdateConversation(message, true, false);

                    LogUtils.fileLogdln(TAG, "updateMsgSendStatusIfNecessary updateMsgRes: " + updateMsgRes );

                    if (updateMsgRes) {
                        sendingTbManager.removeSendingRecord(message.getAutoId(), message.msgType());
                    }
                }
            }
        });
    }

    private static void uploadAttachment(final KMessage message,
                                         final boolean updateSession, final MessageStatusCallBack callBack)  {
        // A body that is not a KMediaMsgBody skips the upload entirely and is sent at once with
        // storageToMap true.
        if (!(message.msgBody() instanceof KMediaMsgBody)) {
            nativeSend(message, true, updateSession,    null, callBack);
            return;
        }

        final KMediaMsgBody mediaBody = (KMediaMsgBody) message.msgBody();

        //上传的错误回调逻辑在send中实现，保证走发送队列统一出口
        if ((mediaBody.localPath()).endsWith(".gif")) {
            // The check is case-sensitive, so only a lower-case .gif suffix sets attr_is_gif.
            // localPath must not be null here, since endsWith is called on it on the UI thread.
            message.setAttrs("attr_is_gif", true);
        }

        uploadThread.execute(new Runnable() {
            @Override
            public void run() {

                final List<String> filePaths = new ArrayList<>();
                String localPath = mediaBody.localPath();

                // The media file is uploaded only when the body has no remote URL. A body that
                // already has one, such as one reused by reSendMsg, uploads nothing for it.
                if (TextUtils.isEmpty(mediaBody.remoteUrl())) {
                    filePaths.add(localPath);
                }

                // A thumbnail goes into the list after the media file when KMessageHelper reports
                // that one is needed and no remote thumb is stored yet.
                if (KMessageHelper.needUploadThumb(message) && TextUtils.isEmpty(KMessageHelper.getRemoteThumb(message))) {
                    filePaths.add(KMessageHelper.getlocalThumb(message));
                }

                // With nothing to upload, the message is sent normally with storageToMap true,
                // exactly as for a non-media body.
                if (filePaths.size() == 0) {
                    nativeSend(message, true, updateSession,   null, callBack);
                    return;
                }

                // The send is started before the upload with storageToMap false. The later
                // putBlockingMapData call supplies either the finished inner message or an error
                // for it. Example: a new video with no remote URL or thumb gives [localPath,
                // localThumb], and both files are uploaded before that hand-off.
                nativeSend(message,false, updateSession,   null, callBack);

                FileLoad.upload(filePaths, new UploadFileListCallback() {
                    @Override
                    public void onSuccess(List<UploadResultBean> uploadResultBeans) {

                        // Results are taken in filePaths order: the first becomes the media remote
                        // URL unless the body already has one, and any other the video thumbnail URL.
                        for (int index = 0; index < uploadResultBeans.size(); index++) {

                            // Example: the body already has a remote URL but needs a thumb, so
                            // filePaths is [thumb]. Index 0 then fails the isEmpty test and its
                            // fileId becomes the video thumb URL.
                            String remoteUrl = uploadResultBeans.get(index).getFileId();
                            if (index == 0 && TextUtils.isEmpty(mediaBody.remoteUrl())) {
                                mediaBody.setRemoteUrl(remoteUrl);
                            } else {
                                KMessageHelper.setRemoteVideoThumb(message, remoteUrl);
                            }
                        }

                        // The new URLs are written to storage and the conversation before the
                        // hand-off. A failed write turns the pending send into
                        // DATABASE_UPDATE_ERROR instead.
                        boolean res = MsgAndRecentManager.updateMsgAndUpdateConversation(message, false, true);


                        // The notification is posted only when the per-call callback implements
                        // MsgWithFileStatusCallBack. Global observers of that type hear about the
                        // upload only in that case.
                        if (callBack instanceof MsgWithFileStatusCallBack) {

                            executeOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifySendMsgFileUploadSuccess(message, callBack);
                                }
                            });
                        }

                        if (res) {
                            // getInnerMessage is built after the remote URLs are set, so the
                            // pending send gets the uploaded addresses.
                            KimInnerClient.getmInstance().putBlockingMapData(MessageSendHelpr.getInnerMessage(message));
                        } else {
                            KimInnerClient.getmInstance().putBlockingMapData(new KErrorInnerMessage(message.msgId(), KIMError.DATABASE_UPDATE_ERROR, "发送失败"));
                        }
                    }

                    @Override
                    public void onFailed(int code, String err) {
                        // The upload's failure code and text are handed to the pending send
                        // through the blocking map. No status callback is called directly here.
                        KimInnerClient.getmInstance().putBlockingMapData(new KErrorInnerMessage(message.msgId(), code, err));
                    }
                });

            }
        });
    }


    /**
     * Picks the single or batch path by isBatchSend. Both paths do their network and database work
     * on the send queue.
     */
    private static void nativeSend(KMessage message,
                                   boolean storageToMap, boolean updateSession,
                                   SystemMessage systemMessage,
                                   MessageStatusCallBack callBack) {
        LogUtils.logi(TAG, "nativeSendWithSysMsg--------nativeSend-------- ");
        if (!message.isBatchSend()) {
            nativeCommonSend(message, storageToMap, updateSession,   systemMessage, callBack);
        } else {
            nativeSendBatch(message, storageToMap, updateSession,  systemMessage, callBack);
        }
    }

    //判断单聊的接收方是否在黑名单中（命令消息除外）
    private static boolean isBlackList(KMessage message) {
        // Only non-command messages in conversation type 1 are checked. The receiver must be a
        // stored friend flagged as blacklisted, so a receiver absent from the friend table is
        // never blocked.
        boolean blackListFlag = false;
        if (message.msgType() != 7) {
            //若是单聊，则判断是否是黑名单

            if (message.conversationType() == 1) {
                User user = DbManager.getInstance().getFriendTbManager()
                        .getFriend(message.getSingleReceiverId());
                blackListFlag =  (user != null && user.isBlacklist());
            }
        }
        return blackListFlag;
    }

    private static void nativeCommonSend(final KMessage message, final boolean storageToMap,
                                         final boolean updateMsg,
                                         final SystemMessage systemMessage,
                                         final MessageStatusCallBack callBack) {

        LogUtils.logi(TAG, "nativeSendWithSysMsg----------nativeCommonSend------ ");
        LogUtils.fileLogd("nativeCommonSend", message);
        LogUtils.fileLogdln("nativeCommonSendSysMsg", systemMessage);
        executeOnSendQueue(new Runnable() {
            @Override
            public void run() {
                // The blacklist check reads the friend table, so it runs here on the send queue
                // and not on the UI thread that called nativeSend.
                if (isBlackList(message)) {
                    //若是黑名单，则发送失败
                    LogUtils.fileLogdln("nativeCommonSend", "blackList if");
                    // Fails with USER_IS_BLACK_OTHER before any network send, marking the message
                    // failed and removing its sending record.
                    sendMsgFailed(message, KIMError.USER_IS_BLACK_OTHER, ErrorInfo.BALCKLIST_FAIL_INFO, updateMsg, callBack);
                    return;
                }

                //类型为2且没有接收方时，不经网络直接视为发送成功
                if (message.msgType() == 2 &&
                        TextUtils.isEmpty(message.getReceiverId())) {
                    LogUtils.fileLogdln("nativeCommonSend", "nativeComSendSuccess if");
                    nativeComSendSuccess(systemMessage, message, updateMsg, callBack);
                } else {
                    // On errorCode 0, the returned sequence becomes the msgId and the server
                    // timestamp replaces the local one, before the message is stored as sent.
                    MessageSendHelpr.protobufSendMsg(KimInnerClient.getmInstance(), storageToMap, message, new SendMsgCallback() {
                        @Override
                        public void operationComplete(int errorCode, final long sequence, long timeStamp, final String errorMsg) {
                            if (errorCode == 0) {
                                message.setMsgId(sequence);
                                message.setTimeStamp(timeStamp);
                                nativeComSendSuccess(systemMessage, message, updateMsg, callBack);

                            } else {
                                // The message is marked failed first. For USER_KILLED_ERROR the
                                // shared auth-fail handler then logs out and notifies
                                // mAuthFailListeners.
                                sendMsgFailed(message, errorCode, errorMsg, updateMsg, callBack);
                                //2052: 认证失败
                                if (errorCode == KIMError.USER_KILLED_ERROR) {
                                    globalAuthFailListener.onAuthFail();
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Sets status 2. Non-command messages are written to the message store and lose their sending
     * record. Command messages are saved through CmdMsgManager together with the SystemMessage.
     * The success callbacks are posted to the UI thread after the write.
     */
    private static void nativeComSendSuccess(SystemMessage systemMessage, final KMessage message, boolean updateSession, final MessageStatusCallBack callBack) {
        message.setMsgSendStatus(2);
        if (message.msgType() != 7) {
            LogUtils.fileLogdln("nativeComSendSuccess", "..if" );
            MsgAndRecentManager.updateMsgAndUpdateConversation(message, true, updateSession);
            DbManager.getInstance().getSendingTbManager().removeSendingRecord(message.getAutoId(), message.msgType());
        } else {
            LogUtils.fileLogdln("nativeComSendSuccess", "..else" );
            CmdMsgManager.saveSendUpdateCmdMsg(message, systemMessage);
        }
        executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifySendMsgSuccess(message, callBack);
            }
        });

    }


    private static void nativeSendBatch(final KMessage message, final boolean storageToMap,
                                        final boolean updateSession,
                                        final SystemMessage systemMessage,
                                        final MessageStatusCallBack callBack) {
        LogUtils.fileLogdln("nativeSendBatch",  message);

        // Repeats nativeSend's routing check, so a direct call with a non-batch message fails with
        // BATCH_SEND_CALL_ERROR.
        if (!message.isBatchSend()) {
            sendMsgFailed(message, KIMError.BATCH_SEND_CALL_ERROR, "发送失败", updateSession, callBack);
            return;
        }


        final int batchSendType;

        // Conversation type 3 maps to batch send type 1 and any other type to 2. Only this value
        // is passed on to protobufBatchSendMsg.
        if (message.conversationType() == 3) {
            batchSendType = 1;
        } else {
            batchSendType = 2;
        }

        executeOnSendQueue(new Runnable() {
            @Override
            public void run() {
                MessageSendHelpr.protobufBatchSendMsg(KimInnerClient.getmInstance(), batchSendType, storageToMap, message, new SendBatchMsgCallback() {

                    @Override
                    public void operationComplete(int errorCode, final String errorMsg, final long timeStamp,
                                                  final List<Long> successList, final List<Long> extraList) {
                        // For a command batch, it counts as a failure only when errorCode is
                        // non-zero and successList is null, empty, or at least as long as the
                        // receiver list. Example: with 3 receivers, error code 500 and successList
                        // [42], the size 1 is below 3, so it is treated as success. A size of 3
                        // fails.
                        if (message.msgType() == 7) {
                            if (errorCode != 0 && (successList == null || successList.isEmpty() || successList.size() >= message.getBatchReceiver().size())) {
                                sendMsgFailed(message, errorCode, errorMsg, updateSession, callBack);
                            } else {
                                message.setMsgSendStatus(2);
                                message.setTimeStamp(timeStamp);
                                CmdMsgManager.saveSendUpdateCmdMsg(message, systemMessage);
                                executeOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifySendMsgSuccess(message, callBack);
                                    }
                                });

                            }
                        } else {
                            // For a regular batch, errorCode 0 stores the batch message as sent
                            // and removes its sending record. For conversation type 3 it also
                            // writes one copy per receiver, each marked sent.
                            if (errorCode == 0) {
                                message.setMsgSendStatus(2);
                                message.setTimeStamp(timeStamp);
                                MsgAndRecentManager.updateMsgAndUpdateConversation(message, false, false);
                                DbManager.getInstance().getSendingTbManager().removeSendingRecord(message.getAutoId(), message.msgType());

                                saveEachMultiMessage(message, false, null);
                                executeOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifySendMsgSuccess(message, callBack);
                                    }
                                });

                            } else {
                                // On error, receivers found in successList get per-receiver copies
                                // with status 3 and the rest get status 2. A null or empty list
                                // gives status 3 to every copy. Example: receivers 11, 12, 13 with
                                // successList [12] give 11 sent, 12 failed and 13 sent.
                                if (successList != null && !successList.isEmpty()) {
                                    saveEachMultiMessage(message, false, successList);
                                } else {
                                    saveEachMultiMessage(message, true, successList);
                                }
                                // updateSession is passed as false here, whatever the caller asked
                                // for.
                                sendMsgFailed(message, errorCode, errorMsg, false, callBack);
                            }
                        }
                        // Checked for both command and regular batches, after the outcome above
                        // has been handled.
                        if (errorCode == KIMError.USER_KILLED_ERROR) {
                            globalAuthFailListener.onAuthFail();
                        }
                    }
                });
            }
        });
    }


    //为每个接收方各保存一条单聊消息，列表中的接收方标记为发送失败
    private static void saveEachMultiMessage(KMessage message, boolean isSendFail, List<Long> successList) {

        // Only conversation type 3 batches are split. Each Pair's first element must parse as a
        // long, or parseLong throws NumberFormatException on the send-queue thread.
        if (message.conversationType() != 3)
            return;

        for (Pair<String, String> item : message.getBatchReceiver()) {
            long receiver = Long.parseLong(item.first);
            // Each copy is a conversation type 1 message to one receiver with an empty group id.
            // It is built from the batch's body and attributes, takes the batch timestamp and is
            // marked read.
            KMessage m = KMessage.obtainSendMsg(1, message.senderId(), receiver + "", "", message.msgBody());
            m.setAttrs(message.getAttrs());
            m.setMsgAsRead();
            m.setTimeStamp(message.timeStamp());
            if (isSendFail) {
                m.setMsgSendStatus(3);
            } else if (successList != null && !successList.isEmpty()) {
                if (successList.contains(receiver)) {
                    m.setMsgSendStatus(3);
                } else {
                    m.setMsgSendStatus(2);
                }
            } else {
                m.setMsgSendStatus(2);
            }
            // Each copy is inserted with its conversation added or updated and updateSession
            // false.
            MsgAndRecentManager.addMsgAndAddOrUpdateConversation(m, true, false);
        }
    }

    /**
     * Sets status 3, then updates storage and removes the sending record for regular messages.
     * Type-7 messages are saved through CmdMsgManager without a SystemMessage. onFailed is posted
     * to the UI thread. Callers reach this from the save pool, the send queue and the upload
     * callback path.
     */
    private static void sendMsgFailed(final KMessage msg, final int errorCode, final String reason, boolean updateSession, final MessageStatusCallBack callBack) {
        LogUtils.logi(TAG, "sendMsg sendFailed code=" + errorCode + ", reason=" + reason);
        //3: 发送失败
        msg.setMsgSendStatus(3);

        if (msg.msgType() != 7) {
            MsgAndRecentManager.updateMsgAndUpdateConversation(msg, true, updateSession);
            DbManager.getInstance().getSendingTbManager().removeSendingRecord(msg.getAutoId(), msg.msgType());
        } else {
            CmdMsgManager.saveSendUpdateCmdMsgWithoutSys(msg);
        }
        executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifySendMsgFail(msg, errorCode, reason, callBack);
            }
        });
    }

    private static void notifySendMsgStatusCallBack() {
    }

    /**
     * The per-call callback runs first, then every global status callback, all on the current
     * thread. Every caller in this class invokes it inside a UI-thread task.
     */
    private static void notifySendMsgAttach(KMessage message, MessageStatusCallBack callBack) {
        if (callBack != null) {
            callBack.onAttach(message);
        }
        for (MessageStatusCallBack item : messageStatusCallBacks) {
            item.onAttach(message);
        }
    }


    /**
     * Same order as notifySendMsgAttach: the per-call callback first, then every global observer,
     * each given the same code and reason.
     */
    private static void notifySendMsgFail(KMessage message, int code, String reason, MessageStatusCallBack callBack) {

        if (callBack != null) {
            callBack.onFailed(message, code, reason);
        }

        for (MessageStatusCallBack item : messageStatusCallBacks) {
            item.onFailed(message, code, reason);
        }
    }

    /**
     * Same order again. For a recall, the message passed is the original, now marked recalled.
     */
    private static void notifySendMsgSuccess(KMessage message, MessageStatusCallBack callBack) {

        if (callBack != null) {
            callBack.onSuccess(message);
        }

        for (MessageStatusCallBack item : messageStatusCallBacks) {
            item.onSuccess(message);
        }
    }

    /**
     * Only observers that implement MsgWithFileStatusCallBack are called. Other entries in the
     * global list are skipped.
     */
    private static void notifySendMsgFileUploadSuccess(KMessage message, MessageStatusCallBack callBack) {

        if (callBack != null && (callBack instanceof MsgWithFileStatusCallBack)) {
            ((MsgWithFileStatusCallBack) callBack).onFileUploadSuccess(message);
        }

        for (MessageStatusCallBack item : messageStatusCallBacks) {
            if (item instanceof MsgWithFileStatusCallBack) {
                ((MsgWithFileStatusCallBack) item).onFileUploadSuccess(message);
            }
        }
    }

    /**
     * Shared by the inner client's auth-fail hook and by send paths that end in USER_KILLED_ERROR.
     * It logs out through KimClient first. Only when the logout callback returns, whatever its
     * code, does it notify mAuthFailListeners on the UI thread.
     */
    private static AuthFailListener globalAuthFailListener = new AuthFailListener() {
        @Override
        public void onAuthFail() {
            LogUtils.fileLogdln(TAG, "registerReceiveMsg onAuthFail---1 " );

            KimClient.getInstance().logout(new LogOutCallback() {
                @Override
                public void operationComplete(int code, String errorMsg) {
                    KMessageManager.executeOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.fileLogdln(TAG, "registerReceiveMsg onAuthFail---2--- " + mAuthFailListeners.size());

                            for (AuthFailListener listener : mAuthFailListeners) {
                                listener.onAuthFail();
                            }
                        }
                    });

                }
            });
        }
    };

    /**
     * Installs three hooks on the inner client: kick-off, auth failure and message receipt.
     * Without this call, none of the receive-side listener lists here is ever notified.
     */
    public static void registerReceiveMsg() {

        // On kick-off the client logs out first. mKickOffListeners are notified on the UI thread
        // after the logout callback, whatever its code.
        KimInnerClient.getmInstance().setKickOffListener(new KickOffListener() {
            @Override
            public void onKickOff() {
                LogUtils.fileLogdln(TAG, "registerReceiveMsg onKickOff---1 " );

                KimClient.getInstance().logout(new LogOutCallback() {
                    @Override
                    public void operationComplete(int code, String errorMsg) {
                        executeOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (KickOffListener listener : mKickOffListeners) {
                                    LogUtils.fileLogdln(TAG, "registerReceiveMsg onKickOff---2 " );

                                    listener.onKickOff();
                                }

                            }
                        });
                    }
                });
            }
        });

        // The same handler the send paths use, so a server auth failure and a USER_KILLED_ERROR
        // send lead to the same logout-then-notify sequence.
        KimInnerClient.getmInstance().setAuthFailListener(globalAuthFailListener);

        KimInnerClient.getmInstance().setRecMessageListener(new ReceiveMessageListener() {
            @Override
            public void onMessageReceived(final List<KMessage> messageList) {
                // An empty batch returns before any work is queued, so listeners are never called
                // with nothing.
                if (messageList.size() == 0) {
                    return;
                }

                // Grouping, contact callbacks and conversation-change notices run on the work
                // pool. Message-listener and dynamic-listener calls are posted to the UI thread at
                // the end.
                executeOnWorkPool(new Runnable() {
                    @Override
                    public void run() {
                        // LinkedHashMap keeps conversations in first-seen order, so listeners get
                        // groups in arrival order. A new KConversation key is built per message,
                        // so grouping depends on KConversation's equals and hashCode.
                        final Map<KConversation, List<KMessage>> conversationHashMap = new LinkedHashMap<>();
                        // commonHashMap feeds onMessageReceived and recallHashMap feeds
                        // onMessageRecalled. conversationHashMap collects every conversation
                        // passed to notifyConversationChanged.
                        final Map<KConversation, List<KMessage>> commonHashMap = new LinkedHashMap<>();
                        final Map<KConversation, List<KMessage>> recallHashMap = new LinkedHashMap<>();

                        final List<KMessage> cmdList = new ArrayList<>();

                        // -1 means this batch had no event of that kind. A later message of the
                        // same kind overwrites an earlier sender.
                        long dynamicFrom = -1;
                        long dynamicReplyFrom = -1;
                        for (KMessage kMessage : messageList) {
                            LogUtils.fileLogdln(TAG, "registerReceiveMsg kMessage " + kMessage);
                            int msgType = kMessage.msgType();
                            // Command messages never reach commonHashMap or recallHashMap. Types
                            // 24 and 16 go to cmdList, 15 and 10 call contact or friend-info
                            // listeners, and 25 and 26 record a dynamic sender. Any other cmd type
                            // reaches no listener from this switch.
                            if (msgType == 7) {
                                KCmdMsgBody cmdMsgBody = (KCmdMsgBody) kMessage.msgBody();
                                int cmdType = cmdMsgBody.cmdType();

                                switch (cmdType) {
                                    case 24:
                                    case 16:
                                        cmdList.add(kMessage);
                                        break;
                                    case 15:
                                        // The user id is parsed out of the command body, and the
                                        // contact listeners run right here on the work-pool thread
                                        // rather than the UI thread.
                                        onRecFriendDelete(CmdBodyHelper.getApplyUserId(JsonUtil.toJsonObject(cmdMsgBody.cmdBody())));
                                        break;
                                    case 10:
                                        // Friend-info listeners are likewise called synchronously
                                        // on the work-pool thread.
                                        onRecFriendInfoChange(CmdBodyHelper.getApplyUserId(JsonUtil.toJsonObject(cmdMsgBody.cmdBody())));
                                        break;
                                    case 25:
                                        dynamicFrom = kMessage.senderId();
                                        break;
                                    case 26:
                                        dynamicReplyFrom = kMessage.senderId();
                                        break;
                                }

                                //命令消息中只有系统消息计入会话变化
                                if (kMessage.isSysMsg()) {
                                    // Within a command message, only a system message marks its
                                    // conversation as changed. Non-system commands change no
                                    // conversation.
                                    KConversation conversation = new KConversation(kMessage.conversationId(), kMessage.conversationType());
                                    {
                                        if (conversationHashMap.get(conversation) == null) {
                                            conversationHashMap.put(conversation, new ArrayList<KMessage>());
                                        }
                                        conversationHashMap.get(conversation).add(kMessage);
                                    }
                                }
                                // Every command message skips the recall and regular grouping
                                // below.
                                continue;
                            } else if (msgType == 3) {
                                //语音消息先下载再通知
                                onReceiveVoiceMessage(kMessage);
                                // Voice messages leave this batch entirely. They are not grouped
                                // and their conversation is not marked changed here. Listeners
                                // hear of each one later, alone, from onVoiceDownFinished.
                                continue;
                            }

                            //8: 撤回消息
                            if (msgType == 8) {
                                // Recall messages are grouped by conversation, like regular ones,
                                // but delivered through onMessageRecalled.
                                KConversation conversation = new KConversation(kMessage.conversationId(), kMessage.conversationType());

                                if (recallHashMap.get(conversation) == null) {
                                    recallHashMap.put(conversation, new ArrayList<KMessage>());
                                }

                                recallHashMap.get(conversation).add(kMessage);
                            } else {
                                KConversation conversation = new KConversation(kMessage.conversationId(), kMessage.conversationType());

                                if (commonHashMap.get(conversation) == null) {
                                    commonHashMap.put(conversation, new ArrayList<KMessage>());
                                }

                                commonHashMap.get(conversation).add(kMessage);
                            }

                            // Both recall and regular messages also mark their conversation as
                            // changed.
                            KConversation conversation = new KConversation(kMessage.conversationId(), kMessage.conversationType());
                            if (conversationHashMap.get(conversation) == null) {
                                conversationHashMap.put(conversation, new ArrayList<KMessage>());
                            }
                            conversationHashMap.get(conversation).add(kMessage);

                            //若是接收到好友有信息发生改变，则通知好友信息监听
                            if (kMessage.getAttr("attr_friend_info_change") != null) {
                                // Any non-null attr_friend_info_change value triggers
                                // onRecFriendInfoChange with the sender id, on the work-pool
                                // thread.
                                LogUtils.logi(TAG, "registerReceiveMsg getAttr onRecFriendInfoChange "
                                        + kMessage.getAttr("attr_friend_info_change"));
                                onRecFriendInfoChange(kMessage.senderId());
                            }
                        }

                        // Copied into final locals because the UI-thread Runnable below can only
                        // capture final values.
                        final long finalDynamicFrom = dynamicFrom;
                        final long finalDynamicReplyFrom = dynamicReplyFrom;
                        // Conversation-change notices are issued on the work pool before any
                        // message listener is called.
                        for (KConversation conversation : conversationHashMap.keySet()) {
                            LogUtils.fileLogdln(TAG, "registerReceiveMsg ConversationChanged conversationId(): "
                                    + conversation.getConversationId() + " conversationType():" + conversation.getConversationType());

                            MsgAndRecentManager.notifyConversationChanged(conversation.getConversationId());
                        }

                        // Every listener call from here on runs in one UI-thread task, after all
                        // grouping has finished.
                        executeOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                LogUtils.fileLogd(TAG, "registerReceiveMsg - mDynamicListeners.size: " + mDynamicListeners.size());
                                LogUtils.fileLogd(TAG, "registerReceiveMsg - receiveMsgListenerPool.size: " + receiveMsgListenerPool.size());
                                LogUtils.fileLogd(TAG, "registerReceiveMsg - mapCommonExceptRecall.size: " + commonHashMap.size());
                                LogUtils.fileLogd(TAG, "registerReceiveMsg - mapRecall.size: " + recallHashMap.size());
                                // Each message listener gets all regular groups, then all recall
                                // groups, then the command list.
                                for (RecMessageListener receiveMsgListener : receiveMsgListenerPool) {
                                    LogUtils.fileLogd(TAG, "registerReceiveMsg receiveMsgListenerPool: " + receiveMsgListener.toString());

                                    for (Map.Entry<KConversation, List<KMessage>> entry : commonHashMap.entrySet()) {

                                        KConversation key = entry.getKey();

                                        LogUtils.fileLogd(TAG, "registerReceiveMsg mapCommonExceptRecall--onMessageReceived conversationId(): "
                                                + key.getConversationId() + " conversationType():" + key.getConversationType()
                                                + " msgSize: " + entry.getValue().size());

                                        receiveMsgListener.onMessageReceived(key.getConversationId(), key.getConversationType(),
                                                entry.getValue());
                                    }

                                    for (Map.Entry<KConversation, List<KMessage>> entry : recallHashMap.entrySet()) {
                                        KConversation key = entry.getKey();

                                        LogUtils.fileLogd(TAG, "registerReceiveMsg mapRecall--onMessageRecalled conversationId(): "
                                                + key.getConversationId() + " conversationType():" + key.getConversationType());
                                        receiveMsgListener.onMessageRecalled(key.getConversationId(), key.getConversationType(),
                                                entry.getValue());
                                    }

                                    // Called on every listener for each batch, even when cmdList
                                    // is empty.
                                    receiveMsgListener.onCmdMessageReceived(cmdList);
                                }

                                // Each dynamic listener gets at most one call per kind per batch,
                                // with the last sender seen.
                                for (DynamicListener dynamicListener : mDynamicListeners) {
                                    if (finalDynamicFrom != -1) {
                                        dynamicListener.recFriendDynamicChange(finalDynamicFrom);
                                    }
                                    if (finalDynamicReplyFrom != -1) {
                                        dynamicListener.recDynamicReplyChange(finalDynamicReplyFrom);
                                    }
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onSystemMessageReceived(final List<SystemMessage> systemMessageList) {

                // An empty list returns before any work is queued.
                if (systemMessageList.size() == 0) return;

                executeOnWorkPool(new Runnable() {
                    @Override
                    public void run() {
                        final List<SystemMessage> otherMessage = new ArrayList<>();

                        for (SystemMessage systemMessage : systemMessageList) {
                            LogUtils.fileLogdln(TAG, "registerReceiveMsg  onSystemMessageReceived--systemMessage " + systemMessage);

                            int type = systemMessage.getType();
                            // Type 10 with status 1 or 0 and type 11 with status 2 or 1 go to the
                            // contact listeners on the work-pool thread. Those two types with any
                            // other status are dropped, and every other type goes to the
                            // system-message listeners. Example: [type 10 status 1, type 12] calls
                            // onFriendApplyPassed once and passes [type 12] on.
                            if (type == 10) {
                                int status = systemMessage.getStatus();
                                if (status == 1) {
                                    onRecFriendApplyPassed(systemMessage);
                                } else if (status == 0) {
                                    onRecFriendApplyFailed(systemMessage);
                                }
                            } else if (type == 11) {
                                int status = systemMessage.getStatus();
                                if (status == 2) {
                                    onRecFriendApply(systemMessage);
                                } else if (status == 1) {
                                    onRecFriendAdded(systemMessage);
                                }

                            } else {
                                otherMessage.add(systemMessage);
                            }
                        }
                        // Called even when the list is empty. onRecSystemMessage returns at once
                        // in that case.
                        onRecSystemMessage(otherMessage);
                    }
                });
            }
        });

    }


    /**
     * The same list object is given to every listener.
     */
    private static void onRecSystemMessage(final List<SystemMessage> systemMessages) {
        if (systemMessages.size() == 0) return;

        executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (SystemMessageListener listener : mSystemMessageListeners) {
                    listener.onSystemMessageReceived(systemMessages);
                }
            }
        });
    }


    /**
     * The contact callbacks here run on the work-pool thread that called them, one listener after
     * another in registration order.
     */
    private static void onRecFriendAdded(SystemMessage systemMessage) {
        LogUtils.logi(TAG, "onRecFriendAdded systemMessage: " + systemMessage.toString());
        for (ContactListener contactListener : mContactListeners) {
            contactListener.onFriendAdded(systemMessage);
        }
    }

    private static void onRecFriendApply(SystemMessage systemMessage) {
        LogUtils.logi(TAG, "onRecFriendApply systemMessage: " + systemMessage.toString());

        for (ContactListener contactListener : mContactListeners) {
            contactListener.onFriendApply(systemMessage);
        }
    }

    private static void onRecFriendApplyFailed(SystemMessage systemMessage) {
        LogUtils.logi(TAG, "onRecFriendApplyFailed systemMessage: " + systemMessage.toString());

        for (ContactListener contactListener : mContactListeners) {
            contactListener.onFriendApplyFailed(systemMessage);
        }
    }

    private static void onRecFriendApplyPassed(SystemMessage systemMessage) {
        LogUtils.logi(TAG, "onRecFriendApplyPassed systemMessage: " + systemMessage.toString());

        for (ContactListener contactListener : mContactListeners) {
            contactListener.onFriendApplyPassed(systemMessage);
        }
    }

    /**
     * applyUserId comes from CmdBodyHelper.getApplyUserId applied to the body of a type-15
     * command.
     */
    private static void onRecFriendDelete(long applyUserId) {
        LogUtils.logi(TAG, "onRecFriendDelete applyUserId: " + applyUserId);

        for (ContactListener contactListener : mContactListeners) {
            contactListener.onFriendDeleted(applyUserId);
        }
    }

    /**
     * Reached from a type-10 command, with the id taken from the command body, and from any
     * message carrying attr_friend_info_change, with its sender id.
     */
    private static void onRecFriendInfoChange(long applyUserId) {
        LogUtils.logi(TAG, "onRecFriendInfoChange applyUserId: " + applyUserId);

        for (FriendInfoListener friendInfoListener : mFriendInfoListeners) {
            friendInfoListener.onFriendInfoChange(applyUserId);
        }
    }

    /**
     * Downloads into FileUtils.downloadRootDir. Success sets download status 2 and the local path,
     * failure sets 3. Both outcomes store the message and notify the receive listeners, so a voice
     * message is delivered even when its download fails.
     */
    private static void onReceiveVoiceMessage(final KMessage kMessage) {

        downloadThread.execute(new Runnable() {
            @Override
            public void run() {
                // The cast assumes every type-3 message carries a KMediaMsgBody, and its remoteUrl
                // is used as the download source.
                final KMediaMsgBody mediaMsgBody = (KMediaMsgBody) kMessage.msgBody();

                String targetDir = FileUtils.downloadRootDir();

                String remotePath = mediaMsgBody.remoteUrl();

                FileLoad.download(targetDir, remotePath, new DownloadCallback() {
                    @Override
                    public void onStart(long totalByte) {
                        //doNothing
                    }

                    @Override
                    public void onSuccess(String localFilePath) {
                        mediaMsgBody.setDownloadStatus(2);
                        mediaMsgBody.setLocalPath(localFilePath);
                        onVoiceDownFinished(kMessage);
                    }

                    @Override
                    public void onFailed(int code, String err) {
                        mediaMsgBody.setDownloadStatus(3);
                        onVoiceDownFinished(kMessage);
                    }
                });
            }
        });
    }

    /**
     * 根据传入的路径参数下载文件到指定路径下
     */
    public static void downloadAttachment(final KMessage message, final String fileLocalParent,
                                          final DownloadCallback cb) {

        // Only message types 6, 2, 4 and 3 are accepted. Any other fails through cb with
        // MEDIA_MSG_TYPE_ERROR on the caller's thread, and the global download listeners are not
        // told.
        if (message.msgType() != 6 && message.msgType() != 2
                && message.msgType() != 4 && message.msgType() != 3) {
            if (cb != null) {
                cb.onFailed(KIMError.MEDIA_MSG_TYPE_ERROR, "发送失败");
            }
            return;
        }
        // The cast runs on the caller's thread, so a mismatched body throws before any download is
        // queued.
        final KMediaMsgBody mediaMsgBody = (KMediaMsgBody) message.msgBody();

        downloadThread.execute(new Runnable() {
            @Override
            public void run() {

                // Status 1 is set on the in-memory body only. Storage is updated only once the
                // download succeeds or fails.
                mediaMsgBody.setDownloadStatus(1);

                // fileLocalParent is the directory passed to FileLoad, and the source is the
                // body's remote URL.
                FileLoad.download(fileLocalParent, mediaMsgBody.remoteUrl(), new DownloadCallback() {
                    @Override
                    public void onStart(final long totalByte) {
                        // For every event, the global download listeners run before the per-call
                        // callback, on the UI thread.
                        executeOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (DownloadGlobalCallback listener : downloadCallbackList) {
                                    listener.onStart(message, totalByte);
                                }

                                if (cb != null) {
                                    cb.onStart(totalByte);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String localFilePath) {
                        // Status and local path are written to storage before any listener is
                        // told, so a listener that reads storage sees the new path.
                        mediaMsgBody.setDownloadStatus(2);
                        mediaMsgBody.setLocalPath(localFilePath);
                        MsgAndRecentManager.updateMsgAndUpdateConversation(message, false, false);
                        executeOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (DownloadGlobalCallback listener : downloadCallbackList) {
                                    listener.onSuccess(message, localFilePath);
                                }
                                if (cb != null) {
                                    cb.onSuccess(localFilePath);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String err) {
                        mediaMsgBody.setDownloadStatus(3);
                        MsgAndRecentManager.updateMsgAndUpdateConversation(message, false, false);
                        executeOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (DownloadGlobalCallback listener : downloadCallbackList) {
                                    listener.onFailed(message, code, err);
                                }
                                if (cb != null) {
                                    cb.onFailed(code, err);
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * The download result is written on the download thread. The single voice message is then
     * delivered to every receive listener as a one-element list.
     */
    private static void onVoiceDownFinished(final KMessage kMessage) {
        MsgAndRecentManager.updateMsgAndUpdateConversation(kMessage, true, false);

        executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                final List<KMessage> messages = new ArrayList<>();
                messages.add(kMessage);
                for (RecMessageListener receiveMsgListener : receiveMsgListenerPool) {
                    receiveMsgListener.onMessageReceived(kMessage.conversationId(), kMessage.conversationType(), messages);
                }
            }
        });
    }

    /**
     * Status, message, dynamic, system-message, download, kick-off and auth-fail notifications in
     * this class all go through KimClient's UI executor here.
     */
    public static void executeOnUiThread(Runnable block) {
        KimClient.getInstance().executeOnUiThread(block);
    }

    /**
     * Submits to the ten-thread send pool, so queued blocks may run concurrently.
     */
    public static void executeOnSendQueue(Runnable block) {
        sendQueue.execute(block);
    }

    /**
     * Used for grouping incoming batches, system-message routing and resend preparation.
     */
    public static void executeOnWorkPool(Runnable block) {
        workPool.execute(block);
    }

}
