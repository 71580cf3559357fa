/*
 * Generates request ids and reads them back from replies. createUniqueId packs time, a per-process
 * random machine number and a rolling counter into one long, which request builders put in
 * request_seq. parseMsgId pulls old_request_seq out of a reply so the reply can be tied to its
 * request. The string helpers build fixed text ids from a label.
 */
package ixvivex.com.kimsdk.protocol.util;

import com.google.protobuf.MessageLite;

import ixvivex.com.kimsdk.protocol.Head;
import ixvivex.com.kimsdk.protocol.HeadInfo.MsgCommand;
import ixvivex.com.kimsdk.protocol.HeadInfo.MsgType;

import overpass.msgmanger.msg.ImMsg;

public class KMessageIdUtil {

    /**
     * Random value from 0 to 1023, chosen once per process; it fills the 10 machine bits.
     */
    public static final int machine = ((int) (Math.random() * 1024));
    /**
     * Math.random() is below 1, so the cast makes the counter start at 0.
     */
    public static int sequence = ((int) Math.random());
    public static final long epoch = 1367505795100L;

    /**
     * synchronized so that two threads never take the same counter value. Addition binds tighter
     * than shifting, so << 10 + 12 shifts by 22: bits 22 and up hold elapsed milliseconds, bits 12
     * to 21 the machine and bits 0 to 11 the counter. For example, 1000 ms elapsed, machine 5 and
     * counter 7 give 4194304000 + 20480 + 7 = 4194324487.
     */
    public static synchronized long createUniqueId() {
        long id = ((System.currentTimeMillis() - epoch) << 10 + 12) |
                ((machine & 0x3FF) << 12) |
                (sequence++ & 0xFFF);
        // The counter wraps to 0 after 4095, so only 4096 ids per millisecond stay distinct.
        if (sequence == (1 << 12)) {
            sequence = 0;
        }
        return id;
    }

    /**
     * For example, "login" gives "login_2", because MsgType.kBusiness is 2.
     */
    private static String createTempMsgId(String userInit) {
        return userInit + "_" + MsgType.kBusiness;
    }

    public static String initMsgId() {
        return createTempMsgId("userInit");
    }

    public static String loginMsgId() {
        return createTempMsgId("login");
    }

    public static String logOutMsgId() {
        return createTempMsgId("logOut");
    }

    /**
     * Returns -1 for a null body or for any command without a case, such as heartbeat replies.
     * When body is non-null, head must be non-null, and the body must be the reply type the
     * command implies, or the cast throws.
     */
    public static long parseMsgId(Head head, MessageLite body) {
        long msgId = -1L;
        if (body == null) {
            return msgId;
        }

        switch (head.getMsg_cmd()) {
            case MsgCommand.kLoginReply: {
                ImMsg.LoginReply loginReply = (ImMsg.LoginReply) body;
                msgId = loginReply.getOldRequestSeq();
            }
            break;
            case MsgCommand.kLogOutReply: {
                ImMsg.LogOutReply logOutReply = (ImMsg.LogOutReply) body;
                msgId = logOutReply.getOldRequestSeq();
            }
            break;
            case MsgCommand.kSendMsgReply: {
                ImMsg.MsgSendReply messageReply = (ImMsg.MsgSendReply) body;
                msgId = messageReply.getOldRequestSeq();
            }
            break;
            case MsgCommand.kBatchSendMsgReply: {
                ImMsg.BatchSendMsgReply batchSendMsgReply = (ImMsg.BatchSendMsgReply) body;
                msgId = batchSendMsgReply.getOldRequestSeq();
            }
            break;
            case MsgCommand.kGetMsgReply: {
                ImMsg.GetMsgReply getMsgReply = (ImMsg.GetMsgReply) body;
                msgId = getMsgReply.getOldRequestSeq();
            }
            break;
            case MsgCommand.kGetHisMsgReply: {
                ImMsg.GetHisMessageReply getHisMessageReply = (ImMsg.GetHisMessageReply) body;
                msgId = getHisMessageReply.getOldRequestSeq();
            }
            break;
            case MsgCommand.kMsgConfirmReply: {
                ImMsg.MsgConfirmReply msgConfirmReply = (ImMsg.MsgConfirmReply) body;
                msgId = msgConfirmReply.getOldRequestSeq();
            }
            break;
            case MsgCommand.KeyInfoReply: {
                ImMsg.KeyInformationReply keyInformationReply = (ImMsg.KeyInformationReply) body;
                msgId = keyInformationReply.getOldRequestSeq();
            }
            break;
            case MsgCommand.kGetTheKeyReply: {
                ImMsg.GetTheKeyReply getTheKeyReply = (ImMsg.GetTheKeyReply) body;
                msgId = getTheKeyReply.getOldRequestSeq();
            }
            break;
            case MsgCommand.kGetNewKeyReply: {
                ImMsg.GetNewKeyReply getNewKeyReply = (ImMsg.GetNewKeyReply) body;
                msgId = getNewKeyReply.getOldRequestSeq();
            }
            break;
            case MsgCommand.kNewKeyConfirmReply: {
                ImMsg.NewKeyConfirmReply newKeyConfirmReply = (ImMsg.NewKeyConfirmReply) body;
                msgId = newKeyConfirmReply.getOldRequestSeq();
            }
            break;
        }
        return msgId;
    }
}
