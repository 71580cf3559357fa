/*
 * Keeps the connection alive and starts reconnection when it drops. Reads, and writes that pass
 * through this handler, stamp the time of last traffic. Each idle event from an earlier
 * IdleStateHandler then stamps a heartbeat time and sends a heartbeat for the cached user. If no
 * traffic came between two heartbeats, a run counter grows, and once it passes MAX_IDLE_TIMES the
 * channel is closed. Closing, whether from that limit or from a failed heartbeat write, leads to
 * channelInactive. That clears the cached user and asks the shared TcpStatus to reconnect.
 */
package ixvivex.com.kimsdk.base.nettybase;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.timeout.IdleStateEvent;

import ixvivex.com.kimsdk.base.connect.TcpStatus;
import ixvivex.com.kimsdk.protocol.util.KMessageCreater;
import ixvivex.com.kimsdk.utils.ConstConfig;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.LogUtils;

public class HeartAndReconnectHandler extends ChannelDuplexHandler {

    public final static String TAG = HeartAndReconnectHandler.class.getSimpleName();

    /**
     * Reads count as traffic only when reader-idle or all-idle is on. Completed writes count only
     * when writer-idle or all-idle is on.
     */
    private boolean useReaderIdle, useWriterIdle, useAllIdle;

    private TcpStatus tcpStatus;

    private long lastSendHeartTime;//上次发送心跳时间
    private long sendOrRecDataTime;// 发送 接收数据时间

    /**
     * Counts idle events in a row with no traffic between them. It is set to 1 when traffic came
     * since the last heartbeat, and reset to 0 on every activation or deactivation.
     */
    private int continuousIdleTimes = 0; //连续出现空闲的 次数 一种计数吧  超过三次就判定连接不了了
    public final int MAX_IDLE_TIMES = 3;

    public HeartAndReconnectHandler(final boolean useReaderIdle, final boolean useWriterIdle,
            final boolean useAllIdle, TcpStatus tcpStatus) {
        LogUtils.fileLogd(TAG, "HeartAndReconnectHandler---"+toString());
        this.useReaderIdle = useReaderIdle;
        this.useWriterIdle = useWriterIdle;
        this.useAllIdle = useAllIdle;
        this.tcpStatus = tcpStatus;
    }

    private void resetSetting() {
        continuousIdleTimes = 0;
    }
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        super.channelRead(ctx, msg);
        if (useReaderIdle || useAllIdle) {
            sendOrRecDataTime = ticksInNanos();
        }
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise)
            throws Exception {
        // unvoid() ensures the returned future can take a listener. The listener stamps activity
        // when the write completes, whether it succeeded or failed.
        ctx.write(msg, promise.unvoid()).addListener(writeListener);
    }

    private final ChannelFutureListener writeListener = new ChannelFutureListener() {

        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            if (useWriterIdle || useAllIdle) {
                sendOrRecDataTime = ticksInNanos();
            }
        }
    };

    /**
     * Logs the exception and passes it on to later handlers such as MessageHandler. The channel
     * stays open, so a frame that fails to decode is dropped and the link is kept.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        LogUtils.fileLogdln(TAG, "exceptionCaught--channel: " + ctx.channel() + " cause: " + cause);
        super.exceptionCaught(ctx, cause);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // The event is forwarded first, so later handlers see it even when no heartbeat is sent.
        super.userEventTriggered(ctx, evt);
        if (!(evt instanceof IdleStateEvent)) {
            return;
        }
        // No heartbeat is sent and the counter is left unchanged while no user id is cached.
        long userId = ImStoreParamUtils.getCacheUserId();
        if (userId == ConstConfig.USER_ID_DEFAULT) {
            return;
        }
        // Example: heartbeats at idle events 1, 2 and 3 with no replies give counts 1, 2, 3. At
        // event 4 the count becomes 4 and the channel closes. Any reply in between brings the
        // count back to 1.
        if (isContinuousIdle()) {
            continuousIdleTimes++;
        } else {
            continuousIdleTimes =  1;
        }
        // Setting both stamps to the same value marks this heartbeat. The heartbeat written
        // through ctx starts below this handler and skips its write(), so only a later read or a
        // write from downstream handlers breaks the equality.
        lastSendHeartTime = ticksInNanos();
        sendOrRecDataTime = lastSendHeartTime;

        if (continuousIdleTimes > MAX_IDLE_TIMES) {
            // 连续三次证明心跳连接出了问题
            ctx.close();
            return;
        }
        sendHeartBeart(ctx, userId, 123);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        LogUtils.fileLogdln(TAG, "channelActive--channel: " + ctx.channel()+" ---"+toString());
        resetSetting();
        // Sets the shared state to 0 on activation, writing it only when it differs.
        if (tcpStatus.getConnectState() != 0) {
            tcpStatus.setConnectState(0);
        }
    }

    @Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        LogUtils.fileLogdln(TAG,  "channelInactive--channel: " + ctx.channel()+" ---"+toString());
        resetSetting();
        //登录异常
        ImStoreParamUtils.setCacheUserId(ConstConfig.USER_ID_DEFAULT);
        // Checking for state 2 first means a reconnect is requested only once per move into that
        // state.
        if (tcpStatus.getConnectState() != 2) {
            tcpStatus.setConnectState(2);
            tcpStatus.reConnect(ctx.channel(), 0);
        }
    }

    private void sendHeartBeart(ChannelHandlerContext ctx,long userId,int value) {
        LogUtils.fileLogdln(TAG, " sendHeartBeart--channel: " + ctx.channel() );
        ctx.writeAndFlush(KMessageCreater.createHeartBeat(userId, value))
                .addListener(heartGenerator);
    }

    private final ChannelFutureListener heartGenerator = new ChannelFutureListener() {

        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            if (future.isSuccess()) {
                return;
            }
            // A failed heartbeat closes the channel, and the close fires channelInactive, which
            // requests a reconnect.
            future.cause().printStackTrace();
            future.channel().close();
        }
    };

    private long ticksInNanos() {
        return System.nanoTime();
    }

    //是否连续出现空闲
    private boolean isContinuousIdle() {
        // True only when nothing has refreshed the traffic stamp since the last heartbeat stamped
        // both fields.
        return sendOrRecDataTime == lastSendHeartTime;
    }

}
