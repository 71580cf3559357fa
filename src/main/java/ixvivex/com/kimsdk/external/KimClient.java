/*
 * Public entry point of the messaging SDK. It is a lazily created singleton whose init must run
 * before anything else, because the login, logout, history and failure-hint paths all dereference
 * the inner client that init fetches. Login and logout runnables are queued on one shared
 * single-thread executor, so they run one at a time in submission order. Caller callbacks are
 * posted to the main looper. Shared flags in ImStoreParamUtils mark a login in progress or a
 * logout under way, and a raised logout flag suppresses login callbacks. Listener registration is
 * handed to KMessageManager. Most send methods wrap the caller's callback in
 * CommonMessageStatusCallBack, which rewrites failure reasons into user hints and may show a
 * toast.
 */
package ixvivex.com.kimsdk.external;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvivex.kuliaobase.db.AllOthersDbHelper;
import com.ixvivex.kuliaobase.network.KIMNetWorkManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ixvivex.com.kimsdk.base.connect.OpenConnectListener;
import ixvivex.com.kimsdk.common.IxvivexClient;
import ixvivex.com.kimsdk.common.KIMError;
import ixvivex.com.kimsdk.external.assistant.AuthFailListener;
import ixvivex.com.kimsdk.external.assistant.CloseDbListener;
import ixvivex.com.kimsdk.external.assistant.ContactListener;
import ixvivex.com.kimsdk.external.assistant.DefaultCloseDbFutureListener;
import ixvivex.com.kimsdk.external.assistant.DynamicListener;
import ixvivex.com.kimsdk.external.assistant.FriendInfoListener;
import ixvivex.com.kimsdk.external.assistant.GetHisMsgCallback;
import ixvivex.com.kimsdk.external.assistant.KickOffListener;
import ixvivex.com.kimsdk.external.assistant.LogOutCallback;
import ixvivex.com.kimsdk.external.assistant.LoginCallback;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBack;
import ixvivex.com.kimsdk.external.assistant.MessageStatusCallBackDefault;
import ixvivex.com.kimsdk.external.assistant.MsgWithFileStatusCallBack;
import ixvivex.com.kimsdk.external.assistant.RecMessageListener;
import ixvivex.com.kimsdk.external.assistant.SystemMessageListener;
import ixvivex.com.kimsdk.external.chatcache.ChatTargetCache;
import ixvivex.com.kimsdk.external.messageimpl.KMessage;
import ixvivex.com.kimsdk.external.messageimpl.body.KCmdMsgBody;
import ixvivex.com.kimsdk.external.personnel.SystemMessage;
import ixvivex.com.kimsdk.manager.KimInnerClient;
import ixvivex.com.kimsdk.protocol.BodyInfo.ErrorInfo;
import ixvivex.com.kimsdk.protocol.util.MessageSendHelpr;
import ixvivex.com.kimsdk.storage.DbCloseHelper;
import ixvivex.com.kimsdk.storage.DbManager;
import ixvivex.com.kimsdk.storage.MsgDbHelper;
import ixvivex.com.kimsdk.storage.UserDbHelper;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.LogUtils;
import ixvivex.com.kimsdk.utils.Md5Util;
import ixvivex.com.kimsdk.utils.UserInfoProxy;
import ixvivex.com.kimsdk.utils.Util;
import ixvivex.com.kimsdk.utils.UtilProxy;

public class KimClient {
    /**
     * Single-thread executor shared by every KimClient task. Work submitted through
     * executeOnImConnectQueue runs one task at a time, in the order it was submitted.
     */
    public static ExecutorService imConnectQueue = Executors.newSingleThreadExecutor();// 用于建立链接的线程池
    public static final String TAG = KimClient.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile KimClient kimClient;

    /**
     * Bound to the main looper, so anything passed to executeOnUiThread runs on the Android main
     * thread, in the order it was posted.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    private KimClient() {
        LogUtils.fileLogd(TAG, "KimClient -- " + this.toString());
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two racing threads from both constructing an instance.
     */
    public static KimClient getInstance() {
        if (null == kimClient) {
            synchronized (KimClient.class) {
                if (null == kimClient) {
                    kimClient = new KimClient();
                }
            }
        }
        return kimClient;
    }

    /**
     * Null until init runs. Login, logout, getMsg, getHisMessage and failure handling all
     * dereference it, so init must be called first.
     */
    private KimInnerClient kimInnerClient;


    /**
     * Steps run in this order: fetch the inner client, initialise IxvivexClient with the
     * application, refresh stored send statuses, then register for incoming messages. It returns
     * the static singleton, which is this same object when obtained through getInstance.
     */
    public KimClient init(Application applicationContext) {
        LogUtils.fileLogd(TAG, " init---KimClient: " + this.toString() + "  applicationContext: " + applicationContext.toString());
        this.kimInnerClient = KimInnerClient.getmInstance();
        IxvivexClient.init(applicationContext);
        KMessageManager.updateMsgSendStatusIfNecessary();
        KMessageManager.registerReceiveMsg();
        return kimClient;
    }

    /**
     * The caller's callback fires at most once. It is skipped when connecting is forbidden or a
     * logout has started. Its result is 0 when the user is already logged in on the link, -111
     * with userId -1 when the socket fails to open, and otherwise the server's login result.
     */
    public void login(String userNo, long userId, String token, String deviceNum, int kickTag, String deviceNumKicked, final LoginCallback loginCallback) {
        LogUtils.fileLogd(TAG, " login deviceNum: " + deviceNum + "  kickTag:" + kickTag + " deviceNumKicked: " + deviceNumKicked + " userNo:" + userNo + "  userId:" + userId);
        // These flags are set on the caller's thread before the work is queued. Clearing the
        // logout flag here re-enables callbacks; a logout called afterwards sets it again and
        // silences this login's callback.
        ImStoreParamUtils.setPersistentUserId(userId);
        ImStoreParamUtils.setStartLogin(true);
        ImStoreParamUtils.setIsLogouting(false);
        executeOnImConnectQueue(new Runnable() {
            @Override
            public void run() {
                int connectState = kimInnerClient.getConnectState();
                LogUtils.fileLogd(TAG, "login ---connectState: " + connectState + "   thread: " + Thread.currentThread());
                // State 0 with this user logged in on the link: login is not redone, and success
                // is reported with the given userId. A link left open by a refused login logs in.
                if (connectState == 0 && ImStoreParamUtils.getCacheUserId() == userId) {//连接状态良好
                    LogUtils.fileLogdln(TAG, "login 当前连接状态良好----");
                    ImStoreParamUtils.setStartLogin(false);
                    if (null != loginCallback && !kimInnerClient.isForbidConnect() && !ImStoreParamUtils.isIsLogouting()) {
                        // This branch calls the callback directly on the connect-queue thread,
                        // unlike the other branches, which post to the main thread.
                        loginCallback.operationComplete(0, userId, "");
                    }
                    return;
                }
                // The connection opens asynchronously. Its listener decides between reporting the
                // socket failure and going on to the server login.
                kimInnerClient.openConnect(new OpenConnectListener() {
                    @Override
                    public void onOpenConnected(boolean isSuccess) {
                        LogUtils.fileLogd(TAG, "login onOpenConnected----isSuccess: " + isSuccess + "   thread: " + Thread.currentThread());
                        if (!isSuccess) {
                            LogUtils.fileLogdln(TAG, "login openConnect onOpenConnected----fail");
                            // The start-login flag is cleared before the callback is posted, so it
                            // already reads false by the time the callback runs.
                            ImStoreParamUtils.setStartLogin(false);
                            executeOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The guard is checked again on the main thread at delivery
                                    // time. A logout or a connect ban that arrives after the
                                    // failure but before delivery therefore suppresses the
                                    // callback.
                                    if (null != loginCallback && !kimInnerClient.isForbidConnect() && !ImStoreParamUtils.isIsLogouting()) {
                                        loginCallback.operationComplete(KIMError.SOCKET_CONNECT_FAIL_ERROR, -1L, "发送失败");
                                    }
                                }
                            });

                            return;
                        }
                        final String appType = UserInfoProxy.getUserInfoProxy().getAppType();
                        // The server gets an MD5 of the app type followed by the caller's token,
                        // not the raw token. For example, app type "a" and token "t" hash the
                        // string "at".
                        final String imToken = Md5Util.md5(appType + token);
                        LogUtils.fileLogd(TAG, "login appType: " + appType);
                        // kickTag and deviceNumKicked are passed through unchanged. The server's
                        // result comes back through this nested callback.
                        kimInnerClient.doLogin(userId, userNo, imToken, deviceNum, appType, kickTag, deviceNumKicked, false, new LoginCallback() {
                            @Override
                            public void operationComplete(final int code, final long userId, final String errorMsg) {
                                LogUtils.fileLogdln(TAG, "login doLogin----code: " + code + "  userId:" + userId + "   errorMsg:" + errorMsg + "   thread: " + Thread.currentThread());
                                ImStoreParamUtils.setStartLogin(false);
                                executeOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != loginCallback && !kimInnerClient.isForbidConnect() && !ImStoreParamUtils.isIsLogouting()) {
                                            // The userId here is the one reported by doLogin,
                                            // which shadows the userId the caller passed in.
                                            loginCallback.operationComplete(code, userId, errorMsg);
                                        }
                                    }
                                });

                            }
                        });

                    }
                });
            }
        });
        // This runs at once on the caller's thread, usually before the queued login has done
        // anything, not after the login finishes.
        KMessageManager.updateMsgSendStatusIfNecessary();
    }


    /**
     * The flag is raised synchronously, so any login callback still waiting to be delivered is
     * suppressed from this moment on, even before the queued logout runs.
     */
    public void logout(final LogOutCallback logOutCallback) {
        LogUtils.fileLogd(TAG, "logout");
        ImStoreParamUtils.setIsLogouting(true);
        executeOnImConnectQueue(new Runnable() {
            @Override
            public void run() {
                int connectState = kimInnerClient.getConnectState();
                LogUtils.fileLogd(TAG, " logout connectState: " + connectState + "   thread: " + Thread.currentThread());
                LogUtils.fileLogdln(TAG, "logout if");
                // The connection is closed and the databases are closed before the chat-target
                // cache is cleared, all on the connect queue, after any earlier queued login task.
                logoutInner(logOutCallback);
                ChatTargetCache.getInstance().clear();
            }
        });
    }


    /**
     * Variant without a callback. It closes the connection and the databases through closeAllDb
     * with no listener, then clears the stored user id.
     */
    public void logoutInner() {
        logoutInner(null);
    }

    public void logoutInner(final LogOutCallback logOutCallback) {
        // Order: close the socket first, then the databases, then clear the cached user id that
        // login compares against for its already-connected check.
        kimInnerClient.closeConnect();
        if (null != logOutCallback) {
            closeAllDb(new CloseDbListener() {
                @Override
                public boolean onDbclosed() {
                    // Success is reported only from the database-closed listener, always with code
                    // 0 and an empty message, and is posted to the main thread.
                    executeOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != logOutCallback) {
                                logOutCallback.operationComplete(0, "");
                            }
                        }
                    });
                    return false;
                }
            });
        } else {
            closeAllDb();
        }
        ImStoreParamUtils.clearUserId();
    }


    /**
     * Same as closeAllDb(listener) with no caller listener; only the default future listener is
     * registered.
     */
    public static void closeAllDb() {
        closeAllDb(null);
    }

    /**
     * Each call registers a new DefaultCloseDbFutureListener under key 3 and then asks
     * DbCloseHelper to close under that same key. The caller's listener is passed along and may be
     * null.
     */
    public static void closeAllDb(CloseDbListener listener) {
        DefaultCloseDbFutureListener dbCloseFutureListener = new DefaultCloseDbFutureListener();
        DbCloseHelper dbCloseHelper = DbCloseHelper.instance();
        dbCloseHelper.addDbCloseListener(3, dbCloseFutureListener);
        dbCloseHelper.closeDb(3, listener);
    }


    /**
     * Each helper is closed in its own try block, so an exception from one is logged and the
     * remaining helpers are still closed. The order is message, user, then the other database.
     */
    public static void closeAllDbInner() {
        DbManager dbManager = DbManager.getInstance();
        try {
            MsgDbHelper msgDbHelper = dbManager.getMsgDbHelper();
            if (null != msgDbHelper) {
                msgDbHelper.close();
            }
        } catch (Exception e) {
            LogUtils.fileLogdln(TAG, "logout--1-e:" + e.getMessage());
        }
        try {
            UserDbHelper userDbHelper = dbManager.getUserDbHelper();
            if (null != userDbHelper) {
                userDbHelper.close();
            }
        } catch (Exception e) {
            LogUtils.fileLogdln(TAG, "logout-2--e:" + e.getMessage());
        }
        try {
            AllOthersDbHelper otherDbHelper = DbManager.getAllOthersDbHelper();
            if (null != otherDbHelper) {
                otherDbHelper.close();
            }
        } catch (Exception e) {
            LogUtils.fileLogdln(TAG, "logout-3--e:" + e.getMessage());
        }
    }


    /**
     * Despite the setter name, this adds the listener through KMessageManager; earlier listeners
     * are not replaced here.
     */
    public void setKickoffListener(KickOffListener kickoffListener) {
        KMessageManager.addKickOffListener(kickoffListener);
    }

    /**
     * Static, so it can be registered without calling getInstance first.
     */
    public static void setAuthFailListener(AuthFailListener authFailListener) {
        KMessageManager.addAuthFailListener(authFailListener);
    }

    // 添加消息接收的监听
    public void addReceiveMessageListener(RecMessageListener l) {
        KMessageManager.addReceiveMessageListener(l);
    }

    // 删除消息接收的监听
    public void removeReceiveMessageListener(RecMessageListener l) {
        KMessageManager.removeReceiveMessageListener(l);
    }

    // 添加联系人变化的监听
    public void addContactListener(ContactListener l) {
        KMessageManager.addContactListener(l);
    }

    // 删除联系人变化的监听
    public void removeContactListener(ContactListener l) {
        KMessageManager.removeContactListener(l);
    }

    // 添加好友变化的监听
    public void addFriendInfoListeners(FriendInfoListener l) {
        KMessageManager.addFriendInfoListeners(l);
    }

    // 删除好友变化的监听
    public void removeFriendInfoListeners(FriendInfoListener l) {
        KMessageManager.removeFriendInfoListeners(l);
    }


    // 添加系统消息监听
    public void addSystemMessageListener(SystemMessageListener l) {
        KMessageManager.addSystemMessageListener(l);
    }

    // 删除系统消息监听
    public void removeSystemMessageListener(SystemMessageListener l) {
        KMessageManager.removeSystemMessageListener(l);
    }

    /**
     * 添加动态监听
     */
    public static void addDynamicListener(DynamicListener listener) {
        KMessageManager.addDynamicListener(listener);
    }

    /**
     * 移除动态监听
     */
    public static void removeDynamicListener(DynamicListener listener) {
        KMessageManager.removeDynamicListener(listener);
    }

    /**
     * Static registration, delegated to KMessageManager like the other listener methods.
     */
    public static void adMessageStatusCallBack(MessageStatusCallBack messageStatusCallBack) {
        KMessageManager.adMessageStatusCallBack(messageStatusCallBack);
    }

    public static void removeMessageStatusCallBack(MessageStatusCallBack messageStatusCallBack) {
        KMessageManager.removeMessageStatusCallBack(messageStatusCallBack);
    }

    /**
     * Runs asynchronously even when called from the main thread, because the runnable is always
     * posted rather than run inline.
     */
    public void executeOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void executeOnImConnectQueue(Runnable runnable) {
        imConnectQueue.execute(runnable);
    }

    /**
     * A null callback becomes MessageStatusCallBackDefault. This overload always stores to the
     * database. Local sends are not wrapped in CommonMessageStatusCallBack, so failures get no
     * hint rewriting or toast.
     */
    public void sendLocalMessage(KMessage msg, MessageStatusCallBack messageStatusCallBack) {
        if (null == messageStatusCallBack) {
            messageStatusCallBack = new MessageStatusCallBackDefault();
        }
        LogUtils.fileLogdln(TAG, "sendLocalMessage: " + msg);
        KMessageManager.sendLocalMessage(msg, true, messageStatusCallBack);
    }
    public void sendLocalMessage(KMessage msg, boolean saveToDB, MessageStatusCallBack messageStatusCallBack) {
        if (null == messageStatusCallBack) {
            messageStatusCallBack = new MessageStatusCallBackDefault();
        }
        LogUtils.fileLogdln(TAG, "sendLocalMessage: " + msg);
        KMessageManager.sendLocalMessage(msg, saveToDB, messageStatusCallBack);
    }

    /**
     * 单聊，群聊发送消息接口
     */
    public void sendMessage(KMessage msg, String dstConvTypeDesc, String dstUserDesc, MessageStatusCallBack messageStatusCallBack) {
        if (null == messageStatusCallBack) {
            messageStatusCallBack = new MessageStatusCallBackDefault();
        }
        LogUtils.fileLogdln(TAG, "sendMessage:" + msg + "  --userNo:" + dstConvTypeDesc + "  --digest:" + dstUserDesc);
        // The two descriptors are turned into message attributes by KMessageHelper; the log labels
        // them userNo and digest. The caller's callback is wrapped for hint handling.
        KMessageManager.sendMessage(msg, KMessageHelper.defaultMessageAttrs(dstConvTypeDesc, dstUserDesc), new CommonMessageStatusCallBack(messageStatusCallBack));
    }

    /**
     * 单聊，群聊发送消息接口
     */
    public void sendMessage(KMessage msg, String dstConvTypeDesc, String dstUserDesc, boolean needCheckDirty, MessageStatusCallBack messageStatusCallBack) {
        if (null == messageStatusCallBack) {
            messageStatusCallBack = new MessageStatusCallBackDefault();
        }
        LogUtils.fileLogdln(TAG, "sendMessage:" + msg + "  --userNo:" + dstConvTypeDesc + "  --digest:" + dstUserDesc);
        // Same as the overload above, except that needCheckDirty is passed through instead of
        // being left to KMessageManager's shorter overload.
        KMessageManager.sendMessage(msg, KMessageHelper.defaultMessageAttrs(dstConvTypeDesc, dstUserDesc), needCheckDirty, new CommonMessageStatusCallBack(messageStatusCallBack));
    }
    /**
     * 单聊，群聊发送消息批量接口
     */
    public void sendBatchMessage(KMessage msg, String dstConvTypeDesc, String dstUserDesc, MessageStatusCallBack messageStatusCallBack) {
        if (null == messageStatusCallBack) {
            messageStatusCallBack = new MessageStatusCallBackDefault();
        }
        LogUtils.fileLogdln(TAG, "sendBatchMessage:" + msg + "  --userNo:" + dstConvTypeDesc + "  --digest:" + dstUserDesc);
        // The batch variant is sendMessage with needCheckDirty fixed to false.
        KMessageManager.sendMessage(msg, KMessageHelper.defaultMessageAttrs(dstConvTypeDesc, dstUserDesc), false, new CommonMessageStatusCallBack(messageStatusCallBack));
    }


    /**
     * 单聊，群聊重发发送消息接口
     */
    public void reSendMessage(KMessage msg, String dstConvTypeDesc, String dstUserDesc, MessageStatusCallBack messageStatusCallBack) {
        if (null == messageStatusCallBack) {
            messageStatusCallBack = new MessageStatusCallBackDefault();
        }
        LogUtils.fileLogdln(TAG, "reSendMessage:" + msg + "  --userNo:" + dstConvTypeDesc + "  --digest:" + dstUserDesc);
        // Resends go through KMessageManager.reSendMsg with the same attribute building and
        // callback wrapping as a first send.
        KMessageManager.reSendMsg(msg, KMessageHelper.defaultMessageAttrs(dstConvTypeDesc, dstUserDesc), new CommonMessageStatusCallBack(messageStatusCallBack));
    }

    /**
     * A null message is ignored. Otherwise the pending request is dropped from the inner client by
     * its request sequence, and the sending record is removed from the database by autoId and
     * message type. No status callback fires.
     */
    public void delSendingMessage(KMessage msg) {
        if (null == msg) {
            return;
        }
        kimInnerClient.removeByRequestSeq(msg.getRequestSeq());
        DbManager.getInstance().getSendingTbManager().removeSendingRecord(msg.getAutoId(), msg.msgType());
    }

    /**
     * 发送命令消息
     */
    public void sendCmdMessage(KMessage cmdKMsg, String dstConvTypeDesc, String dstUserDesc, MessageStatusCallBack messageStatusCallBack) {
        if (null == messageStatusCallBack) {
            messageStatusCallBack = new MessageStatusCallBackDefault();
        }
        LogUtils.fileLogdln(TAG, "sendCmdMessage1:" + cmdKMsg + "  --userNo:" + dstConvTypeDesc + "  --digest:" + dstUserDesc);
        // Command sends get the same wrapping. On failure, their hint comes from the command type,
        // and no toast is shown.
        KMessageManager.sendCmdMessage(cmdKMsg, KMessageHelper.defaultMessageAttrs(dstConvTypeDesc, dstUserDesc), new CommonMessageStatusCallBack(messageStatusCallBack));
    }

    /**
     * 发送带系统消息的命令消息
     */
    public void sendCmdMessage(KMessage cmdKMsg, String dstConvTypeDesc, String dstUserDesc, SystemMessage sysMsg, MessageStatusCallBack messageStatusCallBack) {
        if (null == messageStatusCallBack) {
            messageStatusCallBack = new MessageStatusCallBackDefault();
        }
        LogUtils.fileLogdln(TAG, "sendCmdMessage2 message:" + cmdKMsg + " --systemMessage:" + sysMsg + "  --userNo:" + dstConvTypeDesc + "  --digest:" + dstUserDesc);
        // Like the overload above, with the system message handed to KMessageManager alongside the
        // command.
        KMessageManager.sendCmdMessage(cmdKMsg, KMessageHelper.defaultMessageAttrs(dstConvTypeDesc, dstUserDesc), sysMsg, new CommonMessageStatusCallBack(messageStatusCallBack));
    }


    public void getHisMessage(int conversationType, long singleConversationId, String groupId,long minMsgId, int limit, GetHisMsgCallback callback) {
        LogUtils.fileLogdln("getHisMessage", "conversationType: " + conversationType + "   singleConversationId:" + singleConversationId + "   groupid:" + groupId + "  minMsgid:" + minMsgId + "  limit:" + limit);
        // The callback goes straight to the protobuf helper, with no default substitution and no
        // wrapping.
        MessageSendHelpr.protobufGetHisMsg(kimInnerClient, conversationType, singleConversationId,groupId, minMsgId,limit, callback);
    }


    /**
     *  拉取消息
     * **/
    public void getMsg() {

        // Delegates directly to the inner client, so init must have run first.
        kimInnerClient.getMsg();
    }


    /**
     * 消息撤回普通聊天消息
     */
    public void recallMessage(KMessage cmdKMsg, String dstConvTypeDesc, String dstUserDesc, MessageStatusCallBack messageStatusCallBack) {
        if (null == messageStatusCallBack) {
            messageStatusCallBack = new MessageStatusCallBackDefault();
        }
        LogUtils.fileLogdln(TAG, "recallMessage:" + cmdKMsg + "  --userNo:" + dstConvTypeDesc + "  --digest:" + dstUserDesc);
        // Recall failures go through the same wrapper, so a recall whose body is not a command
        // body shows a toast.
        KMessageManager.recallMessage(cmdKMsg, KMessageHelper.defaultMessageAttrs(dstConvTypeDesc, dstUserDesc), new CommonMessageStatusCallBack(messageStatusCallBack));
    }







    /**
     * Inner (non-static) class: failure handling reads the enclosing client's kimInnerClient to
     * check the connection state.
     */
    public class CommonMessageStatusCallBack implements MsgWithFileStatusCallBack {

        /**
         * Never null when created by the send methods above, because each one replaces a null
         * callback with the default before wrapping it.
         */
        private MessageStatusCallBack preCallBack;

        public CommonMessageStatusCallBack(MessageStatusCallBack preCallBack) {
            this.preCallBack = preCallBack;
        }
        @Override
        public void onAttach(KMessage msg) {
            // The caller is notified before the log line is written.
            preCallBack.onAttach(msg);
            LogUtils.fileLogiln(TAG, "onAttach: " + msg);
        }

        @Override
        public void onSuccess(KMessage msg) {
            preCallBack.onSuccess(msg);
            LogUtils.fileLogiln(TAG, "KIMSuccess: " + msg);
        }

        @Override
        public void onFailed(KMessage msg, int code, String reason) {
            // The hint is chosen in order. A command body first asks Util for a command-specific
            // hint, passing false only for a reply timeout. If that is empty, no active network
            // gives the fixed no-network text, connect state 2 gives a fixed literal, and
            // otherwise the raw reason is used. For example, a text message with the network
            // active, state 0 and reason "x" yields "x".
            String hintReason = "";
            if (msg.msgBody() instanceof KCmdMsgBody) {
                hintReason = Util.getCmdMsgFailHint(((KCmdMsgBody)msg.msgBody()).cmdType(), code != KIMError.NET_TIMEOUT_REPLY_ERROR);
            }
            if (TextUtils.isEmpty(hintReason)) {
                if (!KIMNetWorkManager.getInstance().isActive()) {
                    hintReason = ErrorInfo.NET_NO_ERROR_INFO;
                }else if (kimInnerClient.getConnectState() == 2) {
                    hintReason = "发送失败";
                }else {
                    hintReason = reason;
                }
            }

            // The caller receives the rewritten hint, while the original reason only goes to the
            // log.
            preCallBack.onFailed(msg, code, hintReason);
            // Only failures of non-command messages show a toast; command failures are reported to
            // the callback alone.
            if (!(msg.msgBody() instanceof KCmdMsgBody)) {
                UtilProxy.getUtilsProxy().shortToast(hintReason);
            }
            LogUtils.fileLogiln(TAG, "KIMFailed: " + msg + " --code:" + code + " reason:" + reason + "  hintReason:" + hintReason);
        }

        @Override
        public void onFileUploadSuccess(KMessage msg) {
            LogUtils.fileLogiln(TAG, "onFileUploadSuccess: " + msg);
            // Upload success is forwarded only when the wrapped callback also implements the file
            // interface; otherwise it is only logged.
            if (preCallBack instanceof MsgWithFileStatusCallBack) {
                ((MsgWithFileStatusCallBack)preCallBack).onFileUploadSuccess(msg);
            }
        }


    }
}
