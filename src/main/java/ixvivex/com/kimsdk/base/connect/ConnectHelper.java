/*
 * Keeps one Netty TCP link to the IM server open and brings it back after failures or network
 * changes. openImConnection builds the event loop group, channel initializer and bootstrap once,
 * and every attempt then goes through connect, which allows one pending bootstrap connect at a
 * time. doConnect and reConnect retry a failed attempt every 3 seconds up to the retry limit.
 * After that, lowFrequencyConnect tries every 2 minutes until a try succeeds or is skipped.
 * Network callbacks open the link when the network returns and close it when it goes away, and the
 * forbid flag is checked before each connect.
 */
package ixvivex.com.kimsdk.base.connect;

import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.network.bean.NetWorkType;
import com.ixvivex.kuliaobase.network.callback.NetWorkCallback;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.GenericFutureListener;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ixvivex.com.kimsdk.SendAndRec.RecPrimaryDataListener;
import ixvivex.com.kimsdk.base.nettybase.ImChannelInitializer;
import ixvivex.com.kimsdk.manager.KimInnerClient;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;
import ixvivex.com.kimsdk.utils.ConstConfig;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.LogUtils;

public class ConnectHelper implements InternetStatus, NetWorkCallback {
    public static final String TAG = "ConnectHelper";

    private EventLoopGroup eventLoopGroup;                  //工作线程组
    private ImChannelInitializer imChannelInitializer;      //Channel配置信息(内部包含上下文ChannelPipeline)
    private Bootstrap bootstrap;                            //辅助启动类

    private Channel clientChannel;                          //客户端连接句柄
    /**
     * State owner given to the constructor. ConnectConstant state codes are read and written
     * through it, and it is also handed to the channel initializer.
     */
    private TcpStatus connectOp;
    /**
     * Application receiver for decoded messages. It may be set, replaced or null at any time,
     * because the initializer only holds a wrapper that reads this field on each message.
     */
    private RecPrimaryDataListener recPrimaryDataListener;
    /**
     * Single receiver for the hasNet/noNet dispatch in updataIneternetStatus. The constructor
     * points it at this helper, and a later add replaces it.
     */
    private InternetStatus internetStatus;

    private boolean isForbidConnect = false;  //是否禁止本机连接后台

    private ScheduledFuture<?> lowFrequencyFuture;  //等待中的低频重连

    /**
     * One thread, so connect work queued by openImConnection, reConnect and lowFrequencyConnect
     * runs one task after another. A connect that blocks waiting for a pending attempt holds up
     * the tasks queued behind it.
     */
    public ExecutorService tcpConnectThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Registers itself both as its own InternetStatus receiver and as a network callback, so
     * changes from either source reach hasNet and noNet.
     */
    public ConnectHelper(KimInnerClient tcpConnectOp) {
        LogUtils.fileLogd(TAG, "ConnectHelper---"+this.toString());
        connectOp = tcpConnectOp;
        addInternetStatus(this);
        KIMNetWorkManager.getInstance().registerNetWorkCallback(this);
    }

    public Channel getClientChannel() {
        LogUtils.fileLogdln(TAG, " clientChannel-channel--" + clientChannel);
        return clientChannel;
    }

    /**
     * The state comes from connectOp and is kept apart from whether clientChannel is set or
     * active.
     */
    public int getConnectState() {
        return connectOp.getConnectState();
    }

    public void setRecPrimaryDataListener(RecPrimaryDataListener recPrimaryDataListener) {
        this.recPrimaryDataListener = recPrimaryDataListener;
    }

    /**
     * 是否禁止本机连接后台
     */
    public boolean isForbidConnect() {
        return isForbidConnect;
    }

    public void setForbidConnect(boolean forbidConnect) {
        isForbidConnect = forbidConnect;
    }

    /**
     * 打开IM连接，初始化系列对象并连接
     */
    public void openImConnection() {
        // Setup and the first attempt run on the connect thread, so the caller returns at once.
        executeOnConnectThreadPool(new Runnable() {
            @Override
            public void run() {
                LogUtils.fileLogd(TAG, "openImConnection    thread: " + Thread.currentThread());
                synchronized (ConnectHelper.this) {
                    // Built only once, under the same lock that connect holds. Later calls, such
                    // as each hasNet, reuse the same group and bootstrap and only start a new
                    // attempt sequence.
                    if (eventLoopGroup == null || imChannelInitializer == null || bootstrap == null) {
                        LogUtils.fileLogd(TAG, "openImConnection------------");
                        // The wrapper reads the field on every message, so a listener set after
                        // opening still receives data, and a null one makes it drop the message.
                        RecPrimaryDataListener recPrimaryDataListener = new RecPrimaryDataListener() {
                            @Override
                            public void onPrimaryDataReceived(InnerMessage result) {
                                if (ConnectHelper.this.recPrimaryDataListener != null) {
                                    ConnectHelper.this.recPrimaryDataListener.onPrimaryDataReceived(result);
                                }
                            }
                        };

                        //起一个NIO线程组专用于SocketChannel的读写
                        eventLoopGroup = new NioEventLoopGroup();
                        //设置channel初始化信息（业务信息的处理在此做）
                        imChannelInitializer = new ImChannelInitializer(connectOp, recPrimaryDataListener) {
                            @Override
                            protected void initChannel(SocketChannel socketChannel) throws Exception {
                                // Kept before the connect ends: channelActive starts the login,
                                // which sends on this channel before the connect listener runs.
                                clientChannel = socketChannel;
                                super.initChannel(socketChannel);
                            }
                        };

                        //设置客户辅助启动类并对其配置
                        bootstrap = new Bootstrap();

                        bootstrap.group(eventLoopGroup)//将线程组传入
                                .remoteAddress(ConstConfig.IM_SDK_IP, ConstConfig.IM_SDK_PORT)
                                .channel(NioSocketChannel.class)//指定NIO进行网络通讯
                                .option(ChannelOption.TCP_NODELAY, true)
                                .handler(imChannelInitializer);//指定channel中的初始化handler，用来监听channel的事件和处理数据

                    }
                }

                //IM连接
                doConnect(TcpStatus.INIT_CONECTION_TIMES);
            }
        });
    }

    /**
     * 内部第一次连接
     *
     * @param currentTimes 当前重连次数
     */
    private void doConnect(final int currentTimes) {
        // The listener reacts only to failure. If connect returns early, the listener is never
        // called and the sequence ends.
        LogUtils.fileLogdln(TAG, "doConnect--currentTimes: " + currentTimes + "   thread: " + Thread.currentThread());

        //连接到主机
        final int CONNECTION_TIMES_MAX = TcpStatus.MAX_RENECTION_TIMES;

        connect(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture channelFuture) throws Exception {
                LogUtils.fileLogdln(TAG, "doConnect--channelFuture: " + channelFuture.isSuccess() + "   thread: " + Thread.currentThread());

                if (!channelFuture.isSuccess()) {   //重连
                    //禁止重连则不进行重连
                    if (isForbidConnect()) {
                        return;
                    }

                    // With counts starting at 0 and MAX_RENECTION_TIMES at 3, the counts go 0, 1,
                    // 2, 3: four attempts 3 seconds apart. The failure at count 3 hands over to
                    // the 2-minute cycle.
                    if (currentTimes == CONNECTION_TIMES_MAX) {
                        //改为低频 每2分钟连一次
                        connectOp.setConnectState(ConnectConstant.TCP_UNCONNECTED);
                        lowFrequencyConnect();

                    } else {//继续重连，次数加一
                        reConnect(channelFuture.channel(), currentTimes + 1);
                    }
                }
            }
        });
    }

    private Object CONNECT_LOCK = new Object();

    private boolean isCallConnect = false;//是否正在请求

    /**
     * 异步连接Im服务,连接完成后,再执行Listener
     *
     * @param futureListener
     */
    private synchronized void connect(final GenericFutureListener<ChannelFuture> futureListener) {
        // Synchronized on this, so one caller at a time passes the checks. A caller that finds a
        // connect in flight waits on CONNECT_LOCK; the completion listener clears the flag holding
        // only CONNECT_LOCK, so it can wake that caller.
        LogUtils.fileLogdln(TAG, "connect--clientChannel isCallConnect: " + isCallConnect + "   thread: " + Thread.currentThread()
                + " --- " + this.toString());
        // Each early return below skips futureListener, so a retry chain that called here stops.
        if (bootstrap == null) {
            LogUtils.fileLogdln(TAG, "connect--bootstrap == null ");
            return;
        }

        if (isForbidConnect()) {
            LogUtils.fileLogdln(TAG, "connect--isForbidConnect ");
            return;
        }

        // A live channel means there is nothing to do.
        if (clientChannel != null) {
            boolean isActive = clientChannel.isActive();
            if (isActive) {
                LogUtils.fileLogdln(TAG, "connect--clientChannel.isActive ");
                return;
            }
        }

        // The loop re-checks the flag after each wakeup, and an interrupt is swallowed so the wait
        // goes on.
        if (isCallConnect) {
            synchronized (CONNECT_LOCK) {
                while (isCallConnect) {
                    try {
                        LogUtils.fileLogdln(TAG, "connect--wait before ");
                        CONNECT_LOCK.wait();
                        LogUtils.fileLogdln(TAG, "connect--wait after ");
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        // Checked again because the attempt just waited for may have connected.
        if (clientChannel != null) {
            boolean isActive = clientChannel.isActive();
            if (isActive) {
                LogUtils.fileLogdln(TAG, "connect--clientChannel.isActive22 ");
                return;
            }
        }

        // Set before connecting and cleared only in the completion listener, so at most one
        // bootstrap connect is pending.
        isCallConnect = true;

        LogUtils.fileLogdln(TAG, "connect--clientChannel bootstrap.connect()---------pre ");
        bootstrap.connect().addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture channelFutureSync) throws Exception {
                LogUtils.fileLogdln(TAG, "connect operationComplete: " + channelFutureSync.isSuccess() + "   thread: " + Thread.currentThread());
                // Stored even on failure, because lowFrequencyConnect needs a non-null
                // clientChannel for its event loop.
                ConnectHelper.this.clientChannel = channelFutureSync.channel();
                LogUtils.fileLogdln(TAG, "connect--clientChannel: " + clientChannel);

                if (channelFutureSync.isSuccess()) {//连接成功
                    // The forbid flag may have been set while connecting, so the new link is
                    // closed and dropped at once.
                    if (isForbidConnect()) {
                        closeImConnctionAndClearChannel();
                    }
                } else {
                    if (channelFutureSync.cause() != null) {
                        LogUtils.fileLogiln(TAG, "connect " + channelFutureSync.cause());
                    }
                }

                // The flag is cleared and waiters are woken before the caller's listener runs, so
                // a connect started from that listener is not held by this attempt's flag.
                synchronized (CONNECT_LOCK) {
                    isCallConnect = false;
                    LogUtils.fileLogdln(TAG, "connect--notifyAll ");
                    CONNECT_LOCK.notifyAll();
                }

                futureListener.operationComplete(channelFutureSync);
            }
        });
    }

    /**
     * 重连
     *
     * @param channel
     * @param currentTimes 当前重连次数
     */
    public void reConnect(final Channel channel, final int currentTimes) {
        // Uses the passed channel only for its event loop and to see whether it became active. The
        // forbid flag is checked now and again after the 3-second delay, since it may change in
        // between.
        LogUtils.fileLogdln(TAG, "reConnect " + isForbidConnect() + "  currentTimes:" + currentTimes + "   thread: " + Thread.currentThread());

        //禁止重连则不进行重连
        if (isForbidConnect()) {
            return;
        }

        channel.eventLoop().schedule(new Runnable() {
            @Override
            public void run() {
                //二次检查,再确认下是否进行重连
                //禁止重连则不进行重连
                if (isForbidConnect()) {
                    LogUtils.fileLogdln(TAG, "reConnect run--isForbidConnect--   thread: " + Thread.currentThread());
                    return;
                } else if (channel.isActive()) {//连接有效了,则不进行重连
                    LogUtils.fileLogdln(TAG, "reConnect run--isActive--   thread: " + Thread.currentThread());
                    return;
                } else {
                    LogUtils.fileLogdln(TAG, "reConnect run----   thread: " + Thread.currentThread());
                }

                // Connects on the connect thread: connect may wait for a pending attempt, and an
                // event loop waiting there may be the one that must complete it.
                executeOnConnectThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        doConnect(currentTimes);
                    }
                });
            }
        }, 3, TimeUnit.SECONDS);
    }

    /**
     * Nulling after close makes lowFrequencyConnect return at once and lets isCanReConnect answer
     * true.
     */
    public void closeImConnctionAndClearChannel() {
        LogUtils.fileLogdln(TAG, "closeImConnctionAndClearChannel    thread: " + Thread.currentThread());
        closeImConnction();
        clientChannel = null;
    }

    /**
     * With no channel there is nothing to close, so the state is set to unconnected here. An
     * active channel is closed without touching the state here, and an inactive one is left as it
     * is.
     */
    public void closeImConnction() {
        LogUtils.fileLogdln(TAG, "closeImConnction");
        if (clientChannel == null) {
            LogUtils.fileLogdln(TAG, "closeImConnction if ");
            connectOp.setConnectState(ConnectConstant.TCP_UNCONNECTED);
        } else if (clientChannel.isActive()) {
            LogUtils.fileLogdln(TAG, "closeImConnction ...... ");
            clientChannel.close();
        }
    }

    /**
     * 低频重连
     */
    private void lowFrequencyConnect() {
        // Runs only while the state is unconnected or connect-test, so a state such as connected
        // ends the cycle.
        LogUtils.fileLogdln(TAG, "lowFrequencyConnect()    thread: " + Thread.currentThread());
        //禁止重连则不进行重连
        if (clientChannel == null || isForbidConnect()) {
            return;
        }

        if (connectOp.getConnectState() != ConnectConstant.TCP_UNCONNECTED &&
                connectOp.getConnectState() != ConnectConstant.TCP_CONNECTING_TEST) {
            return;
        }

        LogUtils.fileLogdln(TAG, "lowFrequencyConnect(): ---");
        // Needs clientChannel only for its event loop. The state and forbid flag are checked again
        // when the task fires. A try still waiting from another cycle is cancelled, so fresh
        // sequences started meanwhile leave one 2-minute cycle, not one each.
        if (lowFrequencyFuture != null) {
            lowFrequencyFuture.cancel(false);
        }
        lowFrequencyFuture = clientChannel.eventLoop().schedule(new Runnable() {
            @Override
            public void run() {
                LogUtils.fileLogdln(TAG, "lowFrequencyConnect run--   thread: " + Thread.currentThread());

                //二次检查,再确认下是否进行重连
                if (isForbidConnect()) {
                    LogUtils.fileLogdln(TAG, "lowFrequencyConnect run if isForbidConnect--");
                    return;
                } else if (connectOp.getConnectState() != ConnectConstant.TCP_UNCONNECTED &&
                        connectOp.getConnectState() != ConnectConstant.TCP_CONNECTING_TEST) {
                    LogUtils.fileLogdln(TAG, "lowFrequencyConnect run if if--");
                    return;
                }

                // Connects on the connect thread, as reConnect does.
                executeOnConnectThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        connect(new ChannelFutureListener() {
                            @Override
                            public void operationComplete(ChannelFuture future) throws Exception {
                                LogUtils.fileLogdln(TAG, "lowFrequencyConnect--operationComplete连接结果: " + future.isSuccess()
                                        + " -- " + isForbidConnect() + "   thread: " + Thread.currentThread());

                                // Each failure schedules the next 2-minute try. Success,
                                // forbidding, or an early return from connect ends the cycle.
                                if (!future.isSuccess()) {//连接失败则重连
                                    if (isForbidConnect()) {
                                        return;
                                    }

                                    lowFrequencyConnect();
                                }
                            }
                        });
                    }
                });
            }
        }, 2, TimeUnit.MINUTES);
    }

    ///////////////////////////////////网络连接方监听/////////////////////////////////////////////
    public void addInternetStatus(InternetStatus internetStatus) {
        // Only one receiver is kept, so adding replaces the previous one. After removal,
        // updataIneternetStatus does nothing.
        this.internetStatus = internetStatus;
    }

    public void removeInternetStatus() {
        internetStatus = null;
    }

    /**
     * Manual entry point for network changes that goes to the current receiver.
     */
    public void updataIneternetStatus(boolean isInternet) {
        if (internetStatus == null) {
            return;
        }
        if (isInternet) {
            internetStatus.hasNet();
        } else {
            internetStatus.noNet();
        }
    }

    /**
     * A restored network starts a full attempt sequence from count 0 when isCanReConnect allows
     * it.
     */
    @Override
    public void hasNet() {
        LogUtils.fileLogdln(TAG, "hasNet");
        if (!isCanReConnect()) {
            return;
        }
        openImConnection();
    }

    /**
     * Refuses when forbidden, when the stored user id equals the default, or when a channel exists
     * and the state is connected. A connected state with a null channel still allows reconnecting.
     */
    public boolean isCanReConnect() {
        //禁止重连则不进行重连
        if (isForbidConnect()) {
            return false;
        }

        if (ImStoreParamUtils.getPersistentUserId() == ConstConfig.USER_ID_DEFAULT) {
            return false;
        } else {
            if (clientChannel != null) {
                LogUtils.fileLogdln(TAG, "isCanReConnect  clientChannel: " + clientChannel
                        + "  clientChannel.isActive: " + clientChannel.isActive());
            }

            if (clientChannel != null && getConnectState() == ConnectConstant.TCP_CONNECTED) {
                LogUtils.fileLogdln(TAG, "isCanReConnect  getConnectState():" + getConnectState());
                return false;
            }
        }

        return true;
    }

    /**
     * Closes the link but keeps clientChannel, so a later lowFrequencyConnect can still use its
     * event loop.
     */
    @Override
    public void noNet() {
        LogUtils.fileLogdln(TAG, "noNet");
        closeImConnction();
    }

    /**
     * Any network type other than NONE counts as available, so a switch between two connected
     * types also goes through hasNet.
     */
    @Override
    public void state(NetWorkType status) {
        LogUtils.fileLogdln(TAG, "NetWorkType:" + status + " --" + this.toString() + "   thread: " + Thread.currentThread());
        if (status != NetWorkType.NONE) {
            hasNet();
        } else {
            noNet();
        }
    }

/////////////////////////////////////////////ThreadPool
    /**
     * 处理连接线程
     *
     * @param runnable
     */
    public void executeOnConnectThreadPool(Runnable runnable) {
        // All work queued here shares the single connect thread, in submission order.
        tcpConnectThreadPool.execute(runnable);
    }
}
