/*
 * Builds and extracts the fixed 16-byte header of dispatcher UDP packets. Outgoing headers come
 * from the native call manager for a command id and body length, while incoming ones are cut from
 * the front of a received packet.
 */
package media.kim.com.allefen.network.dispatcher;

import media.kim.com.allefen.jnimanager.NativeCallManager;

public class DispatcherHead {

    //调度管理模块
    public final static int REGISTER_USER = 0;//发起注册
    public final static int REGISTER_USER_REPLY = 1;//注册回包
    public final static int CANCEL_REGISTER_USER = 2;//发起注销
    public final static int CANCEL_REGISTER_USER_REPLY = 3;//注销回包
    public final static int GET_WEBSOCKET_ADDRESS = 4;//请求websocket
    public final static int GET_WEBSOCKET_ADDRESS_REPLY_OFFER = 5;
    public final static int OFFER_CALL_END = 10;//呼叫方关闭返回
    public final static int OFFER_CALL_END_REPLY = 11;
    public final static int GET_WEBSOCKET_ADDRESS_REPLY_ANSWER = 12;
    public final static int PULL_WEBSOCKET_ADDRESS_REPLY_RESPONSE = 13;//拉取信令服务器响应被叫方

    /**
     * Header size in bytes. DispatcherMessage.getUdpBody also reads the body from offset 16, so
     * the two must agree.
     */
    public final static int HEAD_LENGTH = 16;
    //长度16 字节

    private DispatcherHead() {
        throw new IllegalStateException("Utility class");
    }

    public static byte[] getUdpHead(int CmId, int length) {
        return NativeCallManager.getInstance().getMsgHead(CmId, length);
    }

    public static byte[] getRecUdpHead(byte[] msg) {
        // A packet shorter than the header gives an empty array instead of an exception.
        if (msg.length < HEAD_LENGTH) {
            return new byte[0];
        }
        byte[] buf = new byte[HEAD_LENGTH];
        System.arraycopy(msg, 0, buf, 0, buf.length);
        return buf;
    }

}
