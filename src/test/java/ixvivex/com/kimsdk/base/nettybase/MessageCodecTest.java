package ixvivex.com.kimsdk.base.nettybase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import ixvivex.com.kimsdk.protocol.Head;
import ixvivex.com.kimsdk.protocol.message.KInnerMessage;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import overpass.msgmanger.msg.ImMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MessageCodecTest {

    /** The IM client's pipeline: 32-byte head whose body length sits at offset 14, then the codec. */
    private static EmbeddedChannel codecChannel() {
        ImStoreParamUtils.setKeyPair(new byte[]{11, 22, 33}, new byte[]{11, 22, 33});
        return new EmbeddedChannel(new LengthFieldBasedFrameDecoder(102400, 14, 2, 16, 0),
                new MessageDecoder(), new MessageEncoder());
    }

    /** A plain (unciphered) frame: head + body. */
    private static byte[] frame(int cmd, byte[] body) {
        Head head = new Head();
        head.setMsg_cmd((short) cmd);
        head.setBodyLength((short) body.length);
        byte[] bytes = Arrays.copyOf(head.getHeadBytes(), 32 + body.length);
        System.arraycopy(body, 0, bytes, 32, body.length);
        return bytes;
    }

    @After
    public void forgetKeys() {
        ReflectionHelpers.setStaticField(ImStoreParamUtils.class, "encryptKeyV", null);
        ReflectionHelpers.setStaticField(ImStoreParamUtils.class, "decodeKeyV", null);
    }

    // The encoder ciphers the body; the decoder waits for a whole frame, deciphers it and gives
    // back the same command, sequence and message.
    @Test
    public void frameRoundTripsThroughCipher() {
        EmbeddedChannel channel = codecChannel();
        ImMsg.MsgSendReply reply = ImMsg.MsgSendReply.newBuilder().setMsgId(77L).setOldRequestSeq(5L).setErrorMsg("好").build();
        Head head = new Head();
        head.setMsg_cmd((short) 2);
        channel.writeOutbound(new KInnerMessage(5L, head, reply));
        byte[] sent = ByteBufUtil.getBytes(channel.<ByteBuf>readOutbound());
        assertFalse(Arrays.equals(reply.toByteArray(), Arrays.copyOfRange(sent, 32, sent.length)));

        channel.writeInbound(Unpooled.wrappedBuffer(sent, 0, 20));
        assertNull(channel.readInbound());
        channel.writeInbound(Unpooled.wrappedBuffer(sent, 20, sent.length - 20));
        KInnerMessage received = channel.readInbound();
        assertEquals(2, received.head().getMsg_cmd());
        assertEquals(5, received.msgId());
        assertEquals(reply, received.body());
    }

    // An unciphered body is dropped, except the key reply (cmd 92); a frame with no body (cmd 95)
    // passes with a null body.
    @Test
    public void unCipheredFrameRefusedExceptKeyReply() {
        EmbeddedChannel channel = codecChannel();
        channel.writeInbound(Unpooled.wrappedBuffer(frame(2, ImMsg.MsgSendReply.newBuilder().setMsgId(77L).build().toByteArray())));
        assertNull(channel.readInbound());

        ImMsg.GetTheKeyReply key = ImMsg.GetTheKeyReply.newBuilder().setOldRequestSeq(9L).build();
        channel.writeInbound(Unpooled.wrappedBuffer(frame(92, key.toByteArray())));
        assertEquals(key, channel.<KInnerMessage>readInbound().body());

        channel.writeInbound(Unpooled.wrappedBuffer(frame(95, new byte[0])));
        KInnerMessage empty = channel.readInbound();
        assertEquals(95, empty.head().getMsg_cmd());
        assertNull(empty.body());
    }
}
