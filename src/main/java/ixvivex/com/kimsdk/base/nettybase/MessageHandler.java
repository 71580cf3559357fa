/*
 * Last inbound handler in the pipeline. It passes decoded messages to the listener, except for
 * heartbeat replies. Those are stopped here after HeartAndReconnectHandler, earlier in the
 * pipeline, has already stamped the read as traffic.
 */
package ixvivex.com.kimsdk.base.nettybase;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import ixvivex.com.kimsdk.SendAndRec.RecPrimaryDataListener;
import ixvivex.com.kimsdk.base.connect.TcpStatus;
import ixvivex.com.kimsdk.protocol.HeadInfo.MsgCommand;
import ixvivex.com.kimsdk.protocol.message.KInnerMessage;
import ixvivex.com.kimsdk.utils.LogUtils;

public class MessageHandler extends SimpleChannelInboundHandler<KInnerMessage> {
    public static final String TAG = MessageHandler.class.getSimpleName();

    private RecPrimaryDataListener recPrimaryDataListener;
    private ChannelHandlerContext ctx;
    private TcpStatus tcpStatus;

    public MessageHandler(TcpStatus tcpStatus) {
        this.tcpStatus = tcpStatus;
    }

    public void setRecPrimaryDataListener(RecPrimaryDataListener recPrimaryDataListener) {
        this.recPrimaryDataListener = recPrimaryDataListener;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, KInnerMessage msg)
            throws Exception {
        // 心跳回复不向上分发
        if (msg.head().getMsg_cmd() == MsgCommand.kHeartBeatReply) {
            return;
        }
        LogUtils.logi(TAG, " MessageHandler thread: " + Thread.currentThread().getName());
        // Without a listener set, non-heartbeat messages are dropped.
        if (recPrimaryDataListener != null) {
            recPrimaryDataListener.onPrimaryDataReceived(msg);
        }
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Logs only: the exception is neither passed on nor used to close the channel, so the
        // connection stays up.
        LogUtils.logi(TAG, "exceptionCaught " + cause.getMessage());

    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        // Holds the context of the current active channel.
        this.ctx = ctx;
    }

}
