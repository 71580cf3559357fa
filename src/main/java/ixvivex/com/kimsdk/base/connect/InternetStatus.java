/*
 * Callback pair that ConnectHelper calls when the network appears or disappears.
 */
package ixvivex.com.kimsdk.base.connect;

public interface InternetStatus {

    void hasNet();
    void noNet();
}
