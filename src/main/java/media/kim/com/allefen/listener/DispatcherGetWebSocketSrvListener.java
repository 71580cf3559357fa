package media.kim.com.allefen.listener;

/**
 * Receives the WebSocket server address and port from the dispatcher, plus its timestamp.
 */
public interface DispatcherGetWebSocketSrvListener {
    /**
     * 调度服务回调获取websocket地址返回
     */
    void result(boolean isSuccess, String address, int port, long timestamp);
}
