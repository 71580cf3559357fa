/*
 * Turns an outgoing InnerMessage into one buffer: the encoded head, followed by the body when
 * there is one. A body is encrypted first, and its encrypted length is written into the head. Each
 * send is counted as traffic: 32 header bytes plus the body length.
 */
package ixvivex.com.kimsdk.base.nettybase;

import com.google.protobuf.MessageLite;
import com.ixvivex.kuliaobase.network.KIMTrafficManager;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

import ixvivex.com.kimsdk.encryption.EncryptUtil;
import ixvivex.com.kimsdk.protocol.Head;
import ixvivex.com.kimsdk.protocol.message.InnerMessage;
import ixvivex.com.kimsdk.utils.LogUtils;

public class MessageEncoder extends MessageToMessageEncoder<InnerMessage> {

    public static final String TAG = MessageEncoder.class.getSimpleName();

    @Override
    protected void encode(ChannelHandlerContext ctx, InnerMessage innerMessage, List<Object> out)
            throws Exception {
        // body是null说明没有消息体
        Head head = innerMessage.head();
        MessageLite dataBody = innerMessage.body();
        byte[] bodyArray = null;
        // A null body means a header-only frame.
        if (dataBody != null) {
            LogUtils.fileLogd(TAG, " --MessageEncoder 加密前 : " + head);
            bodyArray = EncryptUtil.encryptMessage(head, dataBody);
            if (bodyArray != null) {
                // The length is set before getHeadBytes is called below, so the wrapped header
                // bytes are taken after the length change. The cast to short limits the length to
                // 16 bits.
                head.setBodyLength((short) bodyArray.length);
            } else {
                LogUtils.fileLogd(TAG, " --MessageEncoder 发送 加密后 msg_cmd: " + head.getMsg_cmd()
                        + " dataBody 加密后: " + (bodyArray == null));
                // If encryption yields null, the head declares a zero-length body.
                head.setBodyLength((short) 0);
            }
            // wrappedBuffer joins the header and body arrays into one buffer without copying them.
            out.add(Unpooled.wrappedBuffer(head.getHeadBytes(), bodyArray));
            // Uses the length stored in the head, which is 0 when encryption returned null.
            KIMTrafficManager.getInstance().saveTraffic(head.getBodyLength() + 32);
        } else {
            LogUtils.fileLogd(TAG, " --MessageEncoder body == null ");
            out.add(Unpooled.wrappedBuffer(head.getHeadBytes()));
            KIMTrafficManager.getInstance().saveTraffic(32L);

        }
    }
}
