/*
 * Keeps a background service that registers a message receiver and a network-change receiver once,
 * then drives four self-rescheduling Handler messages: host-name resolution, a periodic dispatcher
 * registration, a WebSocket heartbeat or reconnect, and a UDP registration. State is shared
 * through the KimParameter singleton, whose message flag stops startWork from registering twice
 * and is cleared again in onDestroy and onServiceKilled. A phone-state listener records whether a
 * call is in progress and broadcasts an action when a call rings or is answered. onDestroy must
 * undo everything startWork sets up: receivers, pending handler messages and the phone listener.
 */
package media.kim.com.allefen.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.allefen.kimsdk.AudioControl;
import com.allefen.kimsdk.VideoControl;
import com.allefen.kimsdk.kimchat.KimClient;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import media.kim.com.allefen.listener.NetworkConnectReceiverListener;
import media.kim.com.allefen.network.CallManager;
import media.kim.com.allefen.network.DispatcherManger;
import media.kim.com.allefen.network.NetManager;
import media.kim.com.allefen.network.websocket.KimWebSocketBroad;
import media.kim.com.allefen.util.HandlerUtils;
import media.kim.com.allefen.util.NetworkUtil;
import media.kim.com.allefen.util.SharedPreferencesUtils;

/*
 * 服务
 **/

public class KeepService extends AbsWorkService  {
    private static final String TAG = "media:" + KeepService.class.getSimpleName();

    // 是否 任务完成, 不再需要服务运行?
    public static boolean sShouldStopService;// 是否停止服务
    /**
     * Each case below posts its own message again, so one send starts a loop that lasts until
     * onDestroy clears the queue.
     */
    public  final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Without a network the message is posted again with no delay, so resolution keeps
                // retrying until the network is available.
                case 1111://域名转IP
                    if (NetworkUtil.isNetWorkAvailable()){
                        parseHostGetIPAddress();
                    }else{
                        mHandler.sendEmptyMessage(1111);
                    }
                    break;
                case 2222://每7秒心跳一次
                    // The user id is re-read from preferences on every tick, so an id stored after
                    // the service started is registered within one 7 second period.
                    if (!TextUtils.isEmpty(SharedPreferencesUtils.getStringDate("userId"))){
                        KimParameter.getInstance().setLocalAccount(
                                SharedPreferencesUtils.getStringDate("userId"));
                        DispatcherManger.register(KimParameter.getInstance().getLocalAccount());//用户心跳
                    }
                    // Rescheduled whether or not a registration happened, so the loop survives an
                    // empty user id.
                    mHandler.sendEmptyMessageDelayed(2222,TIMEITERVAL);//循环执行
                    break;
                case 3333://心跳通道5秒心跳一次
                    // Three outcomes: connected with an account and media status 1 sends a
                    // heartbeat; not connected with media status 1 reconnects; connected with an
                    // empty account does nothing but reschedule.
                    if (KimParameter.getInstance().isConnected()&&!TextUtils.isEmpty(KimParameter.getInstance().getLocalAccount())){
                        if(KimParameter.getInstance().getMediaStatus()==1){
                            CallManager.getInstance().register(KimParameter.getInstance().getLocalAccount());//用户心跳
                        }
                    }else if(!KimParameter.getInstance().isConnected()){
                        if(KimParameter.getInstance().getMediaStatus()==1){//通信开始才登录连接
                            String url = "ws://" + KimParameter.getInstance().getWebSocketSrvIP() + ":" + KimParameter.getInstance().getWebSocketSrvPort() + "/chat?userid=" + KimParameter.getInstance().getLocalAccount() + "&&roomid=" + KimParameter.getInstance().getRoomid();
                            LogManager.IMMediaLog().file(TAG,"重新连接..."+url+"------");
                            CallManager.getInstance().connect(url);//连接
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(3333,WEBSCKETITERVAL);//循环执行
                    break;
                // Runs on the same 5 second period as 3333 but does not check the WebSocket state;
                // it re-registers over UDP whenever an account is set and media status is 1.
                case 4444://心跳通道5秒心跳一次
                    if (!TextUtils.isEmpty(KimParameter.getInstance().getLocalAccount())) {
                        if (KimParameter.getInstance().getMediaStatus() == 1) {
                            connectMediaUdp(KimParameter.getInstance().getLocalAccount(),
                                    KimParameter.getInstance().getUDP_IP(),
                                    KimParameter.getInstance().getPort_udpTop());//用户心跳
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(4444,WEBSCKETITERVAL);//循环执行
                    break;
            }
        }
    };
    /**
     * With stoUDP false the broadcast flag is left as it is; stopWork calls it that way.
     */
    public static void stopService(boolean stoUDP) {//是否停止
        LogManager.IMMediaLog().file(TAG, "KeepService--------stopService");
        sShouldStopService=true;
        cancelJobAlarmSub();//移除任务
        if (stoUDP){
            KimParameter.getInstance().setBroadCast(false);//自主停止
        }
    }
    /**
     * Taken from KimClient when the instance is built rather than from the service itself; it
     * sends the phone broadcasts and reaches the notification manager.
     */
    private Context mContext = KimClient.getInstance().getContext();//上下文
    private KimWebSocketBroad socketBroad;// 发送消息广播接收者
    private NetworkConnectReceiverListener connectReceiver;//网络监听广播接收者
    private TelephonyManager mTelephonyManager;// 系统电话类
    private MyPhoneStateListener myPhoneStateListener;//监听电话状态
    /**
     * Both intervals are in milliseconds and set the delay of the self-rescheduling messages.
     */
    private int WEBSCKETITERVAL=5000;//5秒
    private int TIMEITERVAL=7000;//7秒

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }//停止服务

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        // The flag is reset in onDestroy and onServiceKilled, so a later start can register again.
        if (!KimParameter.getInstance().isMessage()) {//避免重复注册广播
            LogManager.IMMediaLog().file(TAG, "KeepService--------startWork");
            IntentFilter socketFilter = new IntentFilter();//消息广播
            socketFilter.addAction("com.allefen.websocket.data");
            socketBroad=KimWebSocketBroad.getInstance();
            // From API 33 the call takes an export flag, and RECEIVER_NOT_EXPORTED accepts only
            // broadcasts sent from this app.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(socketBroad, socketFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(socketBroad, socketFilter);
            }

            IntentFilter networkFilter = new IntentFilter();//网络变化广播
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectReceiver = new NetworkConnectReceiverListener();
            registerReceiver(connectReceiver, networkFilter);
            KimParameter.getInstance().setMessage(true);//消息注册标识
            KimParameter.getInstance().setBroadCastAv(true);//发送广播重连标识
            // Resolution runs at once, while each heartbeat waits one full interval before its
            // first run.
            mHandler.sendEmptyMessage(1111);// 开启定时器,执行定时任务
            mHandler.sendEmptyMessageDelayed(2222,TIMEITERVAL);// 开启定时器,执行定时任
            mHandler.sendEmptyMessageDelayed(3333,WEBSCKETITERVAL);// 开启定时器,执行定时任,5秒一次
            mHandler.sendEmptyMessageDelayed(4444,WEBSCKETITERVAL);// 开启定时器,执行定时任,5秒一次
            mTelephonyManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);// 获取系统电话服务
            myPhoneStateListener = new MyPhoneStateListener();
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);// 注册监听电话状态
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command sets the broadcast flag before the base class handles the start.
        KimParameter.getInstance().setBroadCast(true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        stopService(false);
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        // Always reports the work as not running.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {//意外销毁
        LogManager.IMMediaLog().file(TAG, "杀死了。。。。");
        KimParameter.getInstance().setMessage(false);
        KimParameter.getInstance().setBroadCastAv(false);
        KimParameter.getInstance().setOnlinenum(0);

        if (KimParameter.getInstance().getTypeNumber()==1) {
            HandlerUtils.getInstance().sendHandler(AudioControl.getInstance().audioControlHandler, 58);
            cancelAll();// 取消所有的通知
        }else if (KimParameter.getInstance().getTypeNumber()==2) {
            HandlerUtils.getInstance().sendHandler(VideoControl.getInstance().videoControlHandler, 59);
            cancelAll();// 取消所有的通知

        }
    }

    @Override
    public void onDestroy() {
        // The fields stay null when startWork skipped registration, and unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        if(socketBroad!=null){
            unregisterReceiver(socketBroad);//注销
        }
        if(connectReceiver!=null){
            unregisterReceiver(connectReceiver);//注销
        }
        KimParameter.getInstance().setMessage(false);//消息注册标识
        // Without this the four loops would keep posting to a destroyed service.
        if(mHandler!=null){//清空消息队列
            mHandler.removeCallbacksAndMessages(null);
        }
        // LISTEN_NONE detaches the listener so it no longer receives call-state changes.
        if(mTelephonyManager!=null&&myPhoneStateListener!=null){
            mTelephonyManager.listen(myPhoneStateListener,PhoneStateListener.LISTEN_NONE);// 停止监听电话状态
        }
        LogManager.IMMediaLog().file(TAG,"被销毁了....");
    }
    //重新登录
    public void connectMediaUdp(String UserID,String udpHost,int udpPort){
        NetManager netManager=NetManager.getInstance();
        netManager.setInitNetListener(new NetManager.InitNetListener() {
            @Override
            public void onRecCallStatus(int flag) {
            }
        });
        try {
            netManager.goReg(UserID, udpHost, udpPort);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
     * 域名解析成IP
     * */
    public void parseHostGetIPAddress() {
        // InetAddress.getByName does a network lookup, which Android does not allow on the main
        // thread, so it runs through ThreadUtils.
        ThreadUtils.runOnThread(new ThreadUtils.ThreadCallBack() {
            @Override
            public void next() {
                try {
                    // Only hosts containing "ixvivex" are looked up. Once a field holds the
                    // resolved IP it no longer matches, so a rerun of 1111 skips it.
                    if (KimParameter.getInstance().getDISPATCHER_IP().contains("ixvivex")){
                        InetAddress address = InetAddress.getByName(KimParameter.getInstance().getDISPATCHER_IP());
                        KimParameter.getInstance().setDISPATCHER_IP(address.getHostAddress());
                        LogManager.IMMediaLog().file("调度域名IP", KimParameter.getInstance().getDISPATCHER_IP());
                    }
                    if (KimParameter.getInstance().getP2P_IP().contains("ixvivex")){
                        InetAddress address = InetAddress.getByName(KimParameter.getInstance().getP2P_IP());
                        KimParameter.getInstance().setP2P_IP(address.getHostAddress());
                        LogManager.IMMediaLog().file("p2p域名IP", KimParameter.getInstance().getP2P_IP());
                    }

                } catch (UnknownHostException e) {
                    LogManager.IMMediaLog().file("域名IP", "域名解析出错:" + e.getMessage());
                    // A failed lookup restarts resolution at once; if the dispatcher host fails,
                    // the P2P host is not tried until that rerun.
                    mHandler.sendEmptyMessage(1111);// 开启定时器,执行定时任务
                }
            }
        });
    }
    /*
     * 检测用户电话状态
     */
    class MyPhoneStateListener extends PhoneStateListener {//继承自PhoneStateListener类
        /**每当状态发生改变时，onCallStateChanged会被回调**/
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Built on every callback but sent only in the offhook and ringing cases.
            Intent intent = new Intent();
            switch (state) {
                // Ringing broadcasts without setting the phone-call flag; only offhook sets it and
                // only idle clears it.
                case TelephonyManager.CALL_STATE_IDLE:{//无任何状态的caseTelephonyManager.CALL_STATE_IDLE状态
                    KimParameter.getInstance().setPhoneCall(false);
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK:{//接电话 TelephonyManager.CALL_STATE_OFFHOOK状态
                    KimParameter.getInstance().setPhoneCall(true);
                    intent.setAction("com.allefen.callphone");
                    intent.putExtra("msg", "phone");
                    mContext.sendBroadcast(intent);

                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING:{//电话等待接听 TelephonyManager.CALL_STATE_RINGING状态
                    intent.setAction("com.allefen.callphone");
                    intent.putExtra("msg", "phone");
                    mContext.sendBroadcast(intent);
                    break;
                }
                default:
                    break;
            }
        }
    }
    //清空通知
    public void cancelAll() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
