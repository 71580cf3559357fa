/*
 * Success passes the receive mode as an int; failure passes an error code and a message.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface GetReceiveModeCallback {
    void success(int reciveMode);
    void failed(int code, String msg);
}
