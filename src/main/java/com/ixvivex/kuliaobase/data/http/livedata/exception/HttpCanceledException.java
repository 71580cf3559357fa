/*
 * SocketException signalling that a network request was cancelled.
 */
package com.ixvivex.kuliaobase.data.http.livedata.exception;

import java.net.SocketException;

public class HttpCanceledException  extends SocketException {
    public HttpCanceledException(){
        super("网络请求被取消");
    }
}
