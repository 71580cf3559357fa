/*
 * Keeps one process-wide IM connection and runs login over it. openConnect and reConnect set
 * connectState to 1 and hand the work to a ConnectHelper built with this object as its TcpStatus.
 * Each setConnectState call ends in relogin. If a user id has been stored and reconnecting is
 * allowed, relogin broadcasts false on disconnect, or it replays doLogin with the proxy's stored
 * credentials once the state is 0 and no login is running. doLogin chains three requests (key
 * info, key fetch, login), and each one starts only from the previous one's success callback.
 * Sending, receiving and kick-off handling go to one OrderedMessageOp, which is also registered to
 * observe the Boolean broadcasts.
 */
package ixvivex.com.kimsdk.manager;

import io.netty.channel.Channel;

import ixvivex.com.kimsdk.SendAndRec.KickOffInnerListener;
import ixvivex.com.kimsdk.SendAndRec.MessageInteraction;
import ixvivex.com.kimsdk.SendAndRec.MessageOp;
import ixvivex.com.kimsdk.SendAndRec.OrderedMessageOp;
import ixvivex.com.kimsdk.SendAndRec.ReceiveMessageListener;
import ixvivex.com.kimsdk.SendAndRec.SendMessageCallback;
import ixvivex.com.kimsdk.base.connect.ConnectHelper;
import ixvivex.com.kimsdk.base.connect.OpenConnectListener;
import ixvivex.com.kimsdk.base.connect.TcpStatus;
import ixvivex.com.kimsdk.common.KDefaultSubject;
import ixvivex.com.kimsdk.common.KIMError;
import ixvivex.com.kimsdk.external.assistant.AuthFailListener;
import ixvivex.com.kimsdk.external.assistant.KickOffListener;
import ixvivex.com.kimsdk.external.assistant.LoginCallback;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;
import ixvivex.com.kimsdk.protocol.util.MessageSendHelpr;
import ixvivex.com.kimsdk.utils.ConstConfig;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.LogUtils;
import ixvivex.com.kimsdk.utils.Md5Util;
import ixvivex.com.kimsdk.utils.UserInfoProxy;

import overpass.msgmanger.msg.ImMsg;

/**
 * 1.连接网络
 * 2.登录，断线重连在内部处理
 */
public class KimInnerClient extends KDefaultSubject<Boolean> implements TcpStatus, MessageInteraction {
    public static final String TAG = "KimInnerClient";

    private OpenConnectListener openConnectListener;
    /**
     * Only 0, 1 and 2 are handled: any other value makes openConnect report failure and makes
     * reConnect do nothing.
     */
    private int connectState = 2;//默认是断开连接的状态（0：已连接，1：正在连接，2：已断开）
    /**
     * Mirrored into ConnectHelper by setForbidConnect, and checked by both relogin and reConnect
     * before they act.
     */
    private boolean forbidConnect = false;//关闭重连
    /**
     * Volatile so that a thread passing the unlocked null check in getmInstance sees a fully built
     * instance.
     */
    private static volatile KimInnerClient mInstance;

    private ConnectHelper connectHelper;

    private MessageOp messageOp;

    private AuthFailListener authFailListener;

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check stops two threads that both saw null from building two instances.
     */
    public static KimInnerClient getmInstance() {
        if (mInstance == null) {
            synchronized (KimInnerClient.class) {
                if (mInstance == null) {
                    mInstance = new KimInnerClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * ConnectHelper must exist before OrderedMessageOp, which takes it. Registering messageOp as
     * an observer makes it receive every notifyData broadcast from relogin.
     */
    private KimInnerClient() {
        super();
        LogUtils.fileLogdln(TAG, "KimInnerClient..." + this.toString());
        connectHelper = new ConnectHelper(this);
        messageOp = new OrderedMessageOp(connectHelper);
        addKObserver(messageOp);
    }


    @Override
    public void setForbidConnect(boolean forbidConnect) {
        LogUtils.fileLogdln(TAG, "setForbidConnect..." + forbidConnect);
        this.forbidConnect = forbidConnect;
        connectHelper.setForbidConnect(forbidConnect);
        if (forbidConnect == true) {
            setConnectState(2);
        }
    }

    public boolean isForbidConnect() {
        return forbidConnect;
    }

    @Override
    public void setConnectState(int state) {
        this.connectState = state;
        LogUtils.fileLogdln(TAG, "setConnectState..." + state + " ---" + this.toString() + "   thread: " + Thread.currentThread());
        if (state == 0 || state == 2) {
            //保证这个只调用一次即可
            notifyOpenConnectLis(state == 0);
        }
        if (state != 0) {
            messageOp.clearImmediateData();
        }
        if (state == 2) {
            //连接断开，下次重新登录吧
            ImStoreParamUtils.setStartLogin(false);
        }
        relogin();
    }

    /**
     * 重登
     */
    private void relogin() {
        // Checks run in order (stored user id, forbid flag, connection state, login in progress),
        // and the first failing check ends the method.
        LogUtils.fileLogdln(TAG, "relogin......1...");
        if (ImStoreParamUtils.getPersistentUserId() == ConstConfig.USER_ID_DEFAULT) {
            //由于当前策略是在sdk中直接作了登录，如果登录状态，从没登录过，那么不允许尝试重登
            return;
        }
        if (forbidConnect) {
            return;
        }
        LogUtils.fileLogdln(TAG, "relogin......2...");
        if (connectState == 2) {
            //连接已断开，通知观察者
            notifyData(false);
            return;
        }else if(connectState != 0){
            return;
        }
        LogUtils.fileLogdln(TAG, "relogin......3...");
        if (ImStoreParamUtils.getIsLogining()) {
            //如果正在登录，直接返回
            LogUtils.fileLogdln(TAG, "relogin...getIsLogining:" + ImStoreParamUtils.getIsLogining());
        } else {
            LogUtils.fileLogdln(TAG, "relogin.....4....   thread: " + Thread.currentThread());
            UserInfoProxy.Proxy proxy = UserInfoProxy.getUserInfoProxy();
            String imToken = proxy.getActToken();
            String appCat = proxy.getAppType();
            // The hash covers the app type followed by the token, and it is passed as doLogin's
            // imToken argument in place of the raw token.
            String md5Str = Md5Util.md5(appCat + imToken);
            long userId = proxy.getActId();
            // A relogin always sends kickOff 0, no old device id and isRelogin true.
            doLogin(userId, proxy.getActNo(), md5Str, proxy.getMyDeviceNo(),
                    appCat, 0, null, true, new LoginCallback() {
                        @Override
                        public void operationComplete(int errorCode, long latestSeqId, String errorMsg) {
                            // This broadcast runs on every completion and carries whether errorCode is 0.
                            LogUtils.fileLogdln(TAG, "relogin.....5....   thread: " + Thread.currentThread());
                            notifyData(errorCode == 0);// 重连成功广播 是要和连接断线广播相对应
                        }
                    });
        }
    }

    @Override
    public int getConnectState() {
        return connectState;
    }

    /**
     * The listener is stored first, so it can be answered immediately when the state is 0, later
     * through setConnectState when the state is 2, or after the connection already in progress
     * when the state is 1.
     */
    @Override
    public void openConnect(OpenConnectListener openConnectListener) {
        this.openConnectListener = openConnectListener;
        if (connectState == 0) {
            LogUtils.fileLogdln(TAG, "当前连接状态良好，不可以重复连接");
            notifyOpenConnectLis(true);
        } else if (connectState == 1) {
            LogUtils.fileLogdln(TAG, "正在连接...");
        } else if (connectState == 2) {
            LogUtils.fileLogdln(TAG, "openConnect...   thread: " + Thread.currentThread());
            // The forbid flag is cleared so that ConnectHelper may connect and the following
            // relogin is not blocked. State 1 is set before opening, so overlapping calls take the
            // "connecting" branch instead of opening a second connection.
            setForbidConnect(false);
            setConnectState(1);
            connectHelper.openImConnection();
        } else {
            LogUtils.fileLogdln(TAG, "非正常操作...");
            notifyOpenConnectLis(false);//这里的出发条件不明确
        }
    }

    /**
     * Clearing the field after the call means each stored listener hears at most one result.
     */
    private void notifyOpenConnectLis(boolean state) {
        if (openConnectListener != null) {
            openConnectListener.onOpenConnected(state);
        }
        openConnectListener = null;
    }

    /**
     * Acts only from state 2 when reconnecting is not forbidden. Unlike openConnect it never
     * clears forbidConnect, so after closeConnect only openConnect can bring the connection back.
     */
    @Override
    public void reConnect(Channel ctx, int backLogSecond) {
        if (connectState == 0) {
            LogUtils.logi(TAG, "当前连接状态良好");
            return;
        } else if (connectState == 1) {
            LogUtils.logi(TAG, "正在连接...");
            return;
        } else if (connectState != 2) {
            LogUtils.logi(TAG, "非正常操作...");
            return;//这里的出发条件不明确
        }
        if (forbidConnect) {
            return;
        }
        setConnectState(1);
        connectHelper.reConnect(ctx, backLogSecond);
    }

    @Override
    public void closeConnect() {
        // Forbidding first makes the resulting state 2 skip relogin's disconnect broadcast. Queued
        // message data is then cleared after the channel is closed.
        setForbidConnect(true);
        connectHelper.closeImConnctionAndClearChannel();
        messageOp.clearData();
    }

    /**
     * 网络状态变更
     *
     * @param isAvailable
     */
    public void updataIneternetStatus(boolean isAvailable) {
        connectHelper.updataIneternetStatus(isAvailable);
    }

    @Override
    public void sendMessage(InnerMessage message, SendMessageCallback messageCallback) {
        messageOp.sendMessage(message, messageCallback);
    }

    @Override
    public void sendMessage(int time, boolean isResend, InnerMessage message, SendMessageCallback messageCallback) {
        messageOp.sendMessage(time, isResend, message, messageCallback);
    }

    @Override
    public void putBlockingMapData(InnerMessage message) {
        messageOp.putBlockingMapData(message);
    }

    @Override
    public void removeByRequestSeq(long request_seq) {
        messageOp.removeByKey(request_seq);
    }


    @Override
    public void setRecMessageListener(ReceiveMessageListener receiveMessageListener) {
        messageOp.setRecMessageListener(receiveMessageListener);
    }


    /**
     * Wraps the caller's listener so that only kick-offs naming this device's number reach it. Any
     * other account is ignored.
     */
    @Override
    public void setKickOffListener(final KickOffListener kickOffListener) {
        messageOp.setKickOffInnerListener(new KickOffInnerListener() {
            @Override
            public void onKickOff(String account) {
                if (UserInfoProxy.getUserInfoProxy().getMyDeviceNo().equals(account)) {//判断是否本设备
                    kickOffListener.onKickOff();
                }
            }
        });
    }

    @Override
    public void setAuthFailListener(AuthFailListener authFailListener) {
        this.authFailListener = authFailListener;
    }

    public void getMsg() {
        messageOp.getMsg();
    }

    /**
     * 登录
     *
     * @param userNo         用户编号
     * @param userId         用户id
     * @param imToken        IM认证令牌
     * @param deviceNo       设备编号
     * @param appCat         应用标识
     * @param kickOff        登录被踢下线的标识
     * @param oldDeviceId    将被提出下线的设备
     * @param isRelogin      是否为重登
     * @param loginCallback  登录回调
     */
    public void doLogin( final long userId, final String userNo, final String imToken,
                         final String deviceNo, final String appCat, final int kickOff,
                         final String oldDeviceId, final boolean isRelogin, final LoginCallback loginCallback) {

        LogUtils.fileLogdln(TAG, "doLogin..");

        // Step one of three. Any failure ends the chain by calling loginCallback with the failing
        // code and latestSeqId -1.
        MessageSendHelpr.protobufKeyInfo(this, userId, deviceNo, new SendMessageCallback() {
            @Override
            public void operationComplete(long requestSeq, int errorCode, String errorMsg, InnerMessage innerMessage, long identify) {
                boolean success = false;
                if(errorCode == 0){
                    success = true;
                }

                LogUtils.logi(TAG, " doLogin  protobufKeyInfo --operationComplete--  " + success);
                if (success && innerMessage!=null) {
                    // The reply body's own code replaces the transport code. Example: transport 0
                    // with reply code 5 gives success true and errorCode 5, so the check below
                    // stops the chain with (5, -1, reply message).
                    ImMsg.KeyInformationReply keyInformationReply = (ImMsg.KeyInformationReply) innerMessage.body();
                    errorCode = keyInformationReply.getErrorCode();//修改错误码
                    errorMsg = keyInformationReply.getErrorMsg();
                }
                LogUtils.fileLogdln(TAG, "doLogin..protobufKeyInfo..success:"+success+"  errorCode:"+errorCode);
                if (!success || (success && errorCode != 0)) {
                    if (loginCallback != null) {
                        loginCallback.operationComplete(errorCode, -1, errorMsg);
                    }
                    return;
                }

                // Step two, started only after step one produced code 0. isRelogin is passed
                // through to this request.
                MessageSendHelpr.protobufGetTheKey(KimInnerClient.this, userId, isRelogin, new SendMessageCallback() {
                    @Override
                    public void operationComplete(long requestSeq, int errorCode, String errorMsg, InnerMessage innerMessage, long identify) {
                        boolean success = false;
                        if(errorCode == 0){
                            success = true;
                        }

                        if (success && innerMessage!=null) {
                            ImMsg.GetTheKeyReply getTheKeyReply = (ImMsg.GetTheKeyReply) innerMessage.body();
                            errorCode = getTheKeyReply.getErrorCode();//修改错误码
                            errorMsg = getTheKeyReply.getErrorMsg();
                        }
                        LogUtils.fileLogdln(TAG, "doLogin..protobufGetTheKey..success:"+success+"  errorCode:"+errorCode);
                        if (!success || (success && errorCode != 0)) {
                            if (loginCallback != null) {
                                loginCallback.operationComplete(errorCode, -1, errorMsg);
                            }
                            return;
                        }
                        //设置加密解密key
                        ImMsg.GetTheKeyReply getTheKeyReply = (ImMsg.GetTheKeyReply) innerMessage.body();
                        byte[] encode_key = getTheKeyReply.getEncryptKey().toByteArray();
                        byte[] decode_key = getTheKeyReply.getDecodeKey().toByteArray();
                        // The key pair is stored before step three is started.
                        ImStoreParamUtils.setKeyPair(encode_key,decode_key);

                        // Step three. Its result always reaches loginCallback, after any pull or
                        // auth-fail notice below.
                        MessageSendHelpr.protobuflogin(KimInnerClient.this, userNo, userId, imToken, deviceNo, appCat, kickOff, oldDeviceId, new LoginCallback() {
                            @Override
                            public void operationComplete(int errorCode, long latestSeqId, String errorMsg) {
                                LogUtils.logi(TAG, " doLogin  protobuflogin --operationComplete--  " + errorCode);
                                LogUtils.fileLogdln(TAG, "doLogin..protobuflogin --operationComplete--  " + errorCode);

                                if (errorCode == 0) {

                                   // On a successful login, pending messages are fetched through
                                   // messageOp before the caller is told.
                                   messageOp.getMsg();
                                }else if(errorCode == KIMError.USER_AUTH_ERROR//这里的调用好像没法保证是否account被更改了
                                        || errorCode == KIMError.USER_KILLED_ERROR){
                                    // An auth error or a killed user notifies authFailListener
                                    // when one is set, and the callback below still receives the
                                    // same code.
                                    if(authFailListener!=null){
                                        authFailListener.onAuthFail();

                                    }
                                }

                                if (loginCallback != null) {
                                    loginCallback.operationComplete(errorCode, latestSeqId, errorMsg);
                                }
                            }
                        });

                    }
                });

            }
        });

    }

}
