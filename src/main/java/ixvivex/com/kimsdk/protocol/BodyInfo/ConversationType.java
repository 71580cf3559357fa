package ixvivex.com.kimsdk.protocol.BodyInfo;

/**
 * 用户接收消息返回的消息所属会话类型
 **/
public class ConversationType {

    /**
     * 单聊接收单条消息
     **/
    public static final int kSingleMsg = 1;

    /**
     * 群聊接收单条消息
     **/
    public static final int kGroupMsg = 2;

    /**
     * 单聊接收多条消息
     **/
    public static final int kSingleBatch = 3;

    /**
     * 群聊接收多条消息
     **/
    public static final int kGroupBatch = 4;

}
