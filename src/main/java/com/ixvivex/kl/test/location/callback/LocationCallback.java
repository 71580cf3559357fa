/*
 * Receives either a location through next, or an error code and message through failed.
 */
package com.ixvivex.kl.test.location.callback;

import com.ixvivex.kl.test.location.bean.Location;

/**
 * 定位回调
 */
public interface LocationCallback {
    void next(int errorCode, Location location);

    void failed(int errorCode, String errorInfo);

}
