package ixvivex.com.kimsdk.protocol.BodyInfo;

/**
 * 消息类型
 **/
public class MsgKinds {

    /**
     * 提示消息
     **/
    public static final int kHint = 0;

    /**
     * 文本消息
     **/
    public static final int kTextMsg = 1;

    /**
     * 图片消息
     **/
    public static final int kPicMsg = 2;

    /**
     * 语音消息
     **/
    public static final int kVoiceMsg = 3;

    /**
     * 视频消息
     **/
    public static final int kVideo = 4;

    /**
     * 位置消息
     **/
    public static final int kLocate = 5;

    /**
     * 文件消息
     **/
    public static final int kFileMsg = 6;

    /**
     * 命令消息
     **/
    public static final int kCmd = 7;

    /**
     * 撤回消息
     **/
    public static final int kRecall = 8;

    /**
     * 未知的消息类型
     **/
    public static final int kUnknownMsgKinds = 9;
}
