package ixvivex.com.kimsdk.protocol.BodyInfo;

/**
 * 接收消息模式
 **/
public class MsgRecMode {
    /**
     * 正常接收消息
     **/
    public static final int kNormal = 0;
    /**
     * 接收消息但不推送
     **/
    public static final int kBlockPush = 1;
    /**
     * 完全屏蔽消息（不接收）
     **/
    public static final int kBlockAll = 2;
}
