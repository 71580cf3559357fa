package media.kim.com.allefen.listener;

/**
 * onState may throw, so callers must catch Exception.
 */
public interface StateListener {
    /**
     * Callback的状态结果
     * @param state true:the udp can transmission data::false:the udp cannot transmission data
     */
    void onState(boolean state) throws Exception;
}
