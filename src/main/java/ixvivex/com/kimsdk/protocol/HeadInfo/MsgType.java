package ixvivex.com.kimsdk.protocol.HeadInfo;

/**
 * 请求字段msg_type
 **/
public class MsgType {

    /**
     * 即时通信业务
     **/
    public static final short kIMService = 1;

    /**
     * 其他业务
     **/
    public static final short kBusiness = 2;

}
