/*
 * Splits frames by a length field like the Netty base class, but changes how the raw length is
 * read. The command is read from the header, and for most commands the declared length is changed
 * before the base class adds lengthAdjustment and the field end offset. Two key-reply commands
 * keep the length as read.
 */
package ixvivex.com.kimsdk.base.nettybase;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;

import ixvivex.com.kimsdk.protocol.HeadInfo.MsgCommand;

public class LengthFieldDecoder extends LengthFieldBasedFrameDecoder {

    public LengthFieldDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength);
    }

    public LengthFieldDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
            int lengthAdjustment, int initialBytesToStrip) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment,
                initialBytesToStrip);
    }

    public LengthFieldDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
            int lengthAdjustment, int initialBytesToStrip, boolean failFast) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment,
                initialBytesToStrip, failFast);
    }

    public LengthFieldDecoder(ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset,
            int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean
                              failFast) {
        super(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment,
                initialBytesToStrip, failFast);
    }

    @Override
    protected long getUnadjustedFrameLength(ByteBuf buf, int offset, int length,
            ByteOrder order) {
        // The base class reads the field value at the given offset in the configured byte order.
        long realMsgLength = super.getUnadjustedFrameLength(buf, offset, length, order);
        // The command is read as an unsigned 16-bit value at index 4 of the current frame.
        int msg_cmd = buf.getUnsignedShort(buf.readerIndex() + 4);
        if (msg_cmd == MsgCommand.KeyInfoReply) {
            return realMsgLength;
        } else if (msg_cmd == MsgCommand.kGetTheKeyReply) {
            return realMsgLength;
        } else {
            // This rounds the length down to a multiple of 4 and adds 8. Example: 10 gives 8 + 10
            // - 2 = 16, and 12 gives 8 + 12 - 0 = 20.
            int needLength = (int) (8 + realMsgLength) - ((int) realMsgLength) % 4;
            return needLength;
        }
    }

}
