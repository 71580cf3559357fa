/*
 * Callback that receives one location result, a last-location type code and a message.
 */
package com.ixvivex.kl.location.data.itf;

public interface ILocationListener {

    void onReceivedLocation(ILocationResult result, int lastLocationType, String msg);
}
