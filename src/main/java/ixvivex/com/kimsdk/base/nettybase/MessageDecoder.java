/*
 * Turns each framed ByteBuf into a KInnerMessage. It parses the first 32 bytes as a Head, records
 * the frame size as traffic, and, for frames longer than 32 bytes, copies out the body. If the
 * command has a known protobuf type, the body is decrypted and parsed into it. A message is
 * emitted even when the body is null. Only a failed decryption drops the frame.
 */
package ixvivex.com.kimsdk.base.nettybase;

import com.google.protobuf.MessageLite;
import com.ixvivex.kuliaobase.network.KIMTrafficManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import ixvivex.com.kimsdk.encryption.EncryptUtil;
import ixvivex.com.kimsdk.protocol.Head;
import ixvivex.com.kimsdk.protocol.HeadInfo.MsgCommand;
import ixvivex.com.kimsdk.protocol.message.KInnerMessage;
import ixvivex.com.kimsdk.protocol.util.KMessageIdUtil;
import ixvivex.com.kimsdk.utils.LogUtils;
import ixvivex.com.kimsdk.utils.TypeConversion;

import overpass.msgmanger.msg.ImMsg;

public class MessageDecoder extends MessageToMessageDecoder<ByteBuf> {
    public static final String TAG = MessageDecoder.class.getSimpleName();

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf byteBuf, List<Object> out)
            throws Exception {
        int length = byteBuf.readableBytes();
        //处理包头
        byte[] headBytes = ByteBufUtil.getBytes(byteBuf, 0, 32);
        Head head = new Head(headBytes);
        LogUtils.fileLogd(TAG, " --MessageDecoder 接收 解密前 消息头: "+head.toString());
        // Traffic counts the whole frame, header included.
        KIMTrafficManager.getInstance().saveTraffic(length);

        //处理消息体
        MessageLite body = null;
        // A frame of 32 bytes or fewer is header-only, so body stays null.
        if (length > 32) {
            LogUtils.fileLogd(TAG, "接收 byteBuf length: " + length);
            //body
            byte[] bodyReceiveArray = ByteBufUtil.getBytes(byteBuf, 32,
                    head.getBodyLength());
            LogUtils.fileLogd(TAG, " --MessageDecoder 接收 解密前 消息体: "+ TypeConversion.bytesToHexString(bodyReceiveArray));

            MessageLite msgProto = getPrototype(head.getMsg_cmd());
            if (msgProto != null) {
                byte[] bodyNoEncryptArray = EncryptUtil.decryptMessage(head, bodyReceiveArray);
                // Returning here adds nothing to out, so the frame is dropped silently.
                if (bodyNoEncryptArray == null){
                    LogUtils.fileLogd(TAG, " --MessageEncoder 接收 解密后body == null");
                    return;
                }
                LogUtils.fileLogd(TAG, "接收 解密后 body: "+ TypeConversion.bytesToHexString(bodyNoEncryptArray));
                // The default instance is used only for its parser.
                body = msgProto.getParserForType().parseFrom(bodyNoEncryptArray);
                LogUtils.fileLogdln(TAG, "接收 解密后 protobuf body:: " + body);
            } else {
                // For unknown commands the body bytes are read and logged but not decoded, and the
                // message still goes on with a null body.
                LogUtils.fileLogdln(TAG, "接收 boby--null");
            }
        }
        // The message id is derived from the head and the parsed body, which may be null.
        KInnerMessage innerMessage = new KInnerMessage(KMessageIdUtil.parseMsgId(head, body), head,
                body);
        out.add(innerMessage);
    }

    // 按消息命令号取对应的 protobuf 原型
    private MessageLite getPrototype(short msgCmd) {
        MessageLite msgLite = null;
        switch (msgCmd) {
            case MsgCommand.kSendMsgReply:
                msgLite = ImMsg.MsgSendReply.getDefaultInstance();
                break;
            case MsgCommand.kGetMsgReply:
                msgLite = ImMsg.GetMsgReply.getDefaultInstance();
                break;
            case MsgCommand.kLoginReply:
                msgLite = ImMsg.LoginReply.getDefaultInstance();
                break;
            case MsgCommand.kLogOutReply:
                msgLite = ImMsg.LogOutReply.getDefaultInstance();
                break;
            case MsgCommand.kNewMsgReform:
                msgLite = ImMsg.NewMsgCmd.getDefaultInstance();
                break;
            case MsgCommand.kMsgConfirmReply:
                msgLite = ImMsg.MsgConfirmReply.getDefaultInstance();
                break;
            case MsgCommand.kGetHisMsgReply:
                msgLite = ImMsg.GetHisMessageReply.getDefaultInstance();
                break;
            case MsgCommand.kKickOffReform:
                msgLite = ImMsg.KickOffCmd.getDefaultInstance();
                break;
            case MsgCommand.kBatchSendMsgReply:
                msgLite = ImMsg.BatchSendMsgReply.getDefaultInstance();
                break;
            case MsgCommand.kHeartBeatReply:
                msgLite = ImMsg.HeartBeatReply.getDefaultInstance();
                break;
            case MsgCommand.KeyInfoReply:
                msgLite = ImMsg.KeyInformationReply.getDefaultInstance();
                break;
            case MsgCommand.kGetTheKeyReply:
                msgLite = ImMsg.GetTheKeyReply.getDefaultInstance();
                break;
            case MsgCommand.kNewKeyConfirmReply:
                msgLite = ImMsg.NewKeyConfirmReply.getDefaultInstance();
                break;
            case MsgCommand.kNewKeyCmd:
                msgLite = ImMsg.NewKeyCmd.getDefaultInstance();
                break;
            case MsgCommand.kGetNewKeyReply:
                msgLite = ImMsg.GetNewKeyReply.getDefaultInstance();
                break;
        }

        return msgLite;
    }
}
