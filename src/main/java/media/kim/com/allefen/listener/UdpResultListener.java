package media.kim.com.allefen.listener;

/**
 * Same shape as ResultListener, used for UDP results.
 */
public interface UdpResultListener {
    /**
     * udp数据回调
     * @param result true:the function has result,false:the network has not result
     * @param object the result data structure
     */
    void onUdpResult(boolean result,Object object);

}
