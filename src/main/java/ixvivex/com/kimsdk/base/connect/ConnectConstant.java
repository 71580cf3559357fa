/*
 * Integer codes for the TCP link state kept through TcpStatus, and for whether the sender is busy
 * or idle.
 */
package ixvivex.com.kimsdk.base.connect;

public class ConnectConstant {
    public static final int TCP_CONNECTED = 0;//Tcp连接已建立
    public static final int TCP_CONNECTING = 1;//正在建立Tcp连接
    public static final int TCP_UNCONNECTED = 2;//连接已断开
    public static final int TCP_CONNECTING_TEST = 3;//尝试连接

    public static final int SEND_BUSY = 0;//正在使用发送器
    public static final int SEND_IDLE = 1;//空闲中，可使用发送器
}
