package ixvivex.com.kimsdk.base.connect;

import io.netty.channel.Channel;

/**
 * TCP连接状态及连接控制
 */
public interface TcpStatus {

    /**
     * ConnectHelper starts counting retries from here and adds one per failed attempt.
     */
    int INIT_CONECTION_TIMES=0;//初始化重连的次数

    /**
     * Once this count is reached, the next failure switches to two-minute retries.
     */
    int MAX_RENECTION_TIMES=3;//初始化重连次数的最大值

    /**
     * Values are the TCP_ constants in ConnectConstant.
     */
    int getConnectState();//获取连接状态

    void setConnectState(int connectState);//设置连接状态

    void setForbidConnect(boolean isForbid);//设置是否去连接服务器

    /**
     * 重连
     * @param channel
     * @param currentTimes 当前重连次数
     */
    void reConnect(Channel channel, int currentTimes);

    void openConnect(OpenConnectListener openConnectListener);

    void closeConnect();
}
