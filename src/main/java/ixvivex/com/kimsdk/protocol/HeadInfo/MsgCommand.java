package ixvivex.com.kimsdk.protocol.HeadInfo;

/**
 * 表明请求字段msg_cmd 以及回复msg_cmd 字段
 **/
public class MsgCommand {

    /**
     * 请求 消息发送
     **/
    public static final short kSendMsg = 1;
    /**
     * 回复 消息发送
     **/
    public static final short kSendMsgReply = 2;
    /**
     * 请求 消息接收
     **/
    public static final short kGetMsg = 3;
    /**
     * 回复 消息接收
     **/
    public static final short kGetMsgReply = 4;
    /**
     * 请求 登陆
     **/
    public static final short kLogin = 5;
    /**
     * 回复 登陆
     **/
    public static final short kLoginReply = 6;
    /**
     * 请求 退出
     **/
    public static final short kLogOut = 7;
    /**
     * 回复 退出
     **/
    public static final short kLogOutReply = 8;
    /**
     * 推送 新消息
     **/
    public static final short kNewMsgReform = 9;
    /**
     * 请求 消息传达确认(消息接收方 向服务端确认接收 或已读消息)
     **/
    public static final short kMsgConfirm = 10;
    /**
     * 回复 消息传达确认
     **/
    public static final short kMsgConfirmReply = 11;
    /**
     * 推送 被挤下线
     **/
    public static final short kKickOffReform = 72;
    /**
     * 请求 获取历史消息
     **/
    public static final short kGetHisMsg = 55;
    /**
     * 回复 获取历史消息
     **/
    public static final short kGetHisMsgReply = 56;
    /**
     * 请求 批量消息
     **/
    public static final short kBatchSendMsg = 81;

    /**
     * 回复 批量消息
     **/
    public static final short kBatchSendMsgReply = 82;

    /**
     * 心跳包请求
     */
    public static final short kHeartBeat = 87;

    /**
     * 心跳包回包
     */
    public static final short kHeartBeatReply = 88;

    /**
     * 请求 密钥信息 获取
     **/
    public static final short KeyInfo = 89;
    /**
     * 回复 密钥信息 获取
     **/
    public static final short KeyInfoReply = 90;
    /**
     * 请求 获取密钥
     **/
    public static final short kGetTheKey = 91;
    /**
     * 回复 获取密钥
     **/
    public static final short kGetTheKeyReply = 92;
    /**
     * 请求 新密钥确认
     **/
    public static final short kNewKeyConfirm = 93;
    /**
     * 回复 新密钥确认
     **/
    public static final short kNewKeyConfirmReply = 94;
    /**
     * 推送 密钥变更
     **/
    public static final short kNewKeyCmd = 95;
    /**
     * 请求 获取新密钥
     **/
    public static final short kGetNewKey = 96;
    /**
     * 回复 获取新密钥
     **/
    public static final short kGetNewKeyReply = 97;

}
