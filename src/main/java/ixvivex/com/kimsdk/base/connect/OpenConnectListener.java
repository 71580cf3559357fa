/*
 * Callback told whether opening the connection succeeded.
 */
package ixvivex.com.kimsdk.base.connect;

public interface OpenConnectListener {

    /**
     * 连接成功回调
     * @param success
     */
    void onOpenConnected(boolean success);
}
