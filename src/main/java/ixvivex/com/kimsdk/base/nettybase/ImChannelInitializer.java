/*
 * Builds a fresh pipeline for each socket channel, so every connection gets its own stateful
 * handlers while sharing one TcpStatus and one listener. Inbound bytes pass through the frame
 * splitter, MessageDecoder, the idle detector, the heartbeat handler and MessageHandler. Outbound
 * messages pass through MessageEncoder.
 */
package ixvivex.com.kimsdk.base.nettybase;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

import ixvivex.com.kimsdk.SendAndRec.RecPrimaryDataListener;
import ixvivex.com.kimsdk.base.connect.TcpStatus;

/**
 * 初始化
 */
public class ImChannelInitializer extends ChannelInitializer<SocketChannel> {
    private TcpStatus tcpStatus;
    private RecPrimaryDataListener recPrimaryDataListener;

    public ImChannelInitializer(TcpStatus tcpStatus,RecPrimaryDataListener recPrimaryDataListener) {
        this.tcpStatus = tcpStatus;
        this.recPrimaryDataListener = recPrimaryDataListener;
    }

    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // The frame length is 14 + 2 + field value + 16, which is the field value + 32. Example: a
        // field value of 100 gives a 132-byte frame with nothing stripped. Frames over 102400
        // bytes are rejected.
        pipeline.addLast(new LengthFieldBasedFrameDecoder(102400, 14, 2,
                16, 0));
        pipeline.addLast(new MessageDecoder());
        pipeline.addLast(new MessageEncoder());
        // All-idle fires after 15 seconds with no read or write, which drives the heartbeat
        // handler.
        pipeline.addLast(new IdleStateHandler(0, 0, 15,
                TimeUnit.SECONDS));
        pipeline.addLast(new HeartAndReconnectHandler(false, false, true,
                tcpStatus));
        MessageHandler messageHandler = new MessageHandler(tcpStatus) ;
        messageHandler.setRecPrimaryDataListener(recPrimaryDataListener);
        pipeline.addLast(messageHandler);
    }
}
