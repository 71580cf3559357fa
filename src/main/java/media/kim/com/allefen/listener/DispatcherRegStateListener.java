/*
 * Single-method callback carrying one boolean registration state.
 */
package media.kim.com.allefen.listener;

public interface DispatcherRegStateListener {
    /**
     * 设置注册状态
     */
    void regState(boolean regState);
}
