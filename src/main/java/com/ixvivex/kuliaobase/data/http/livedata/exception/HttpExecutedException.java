/*
 * SocketException signalling a request already ran and should not run again.
 */
package com.ixvivex.kuliaobase.data.http.livedata.exception;

import java.net.SocketException;

public class HttpExecutedException extends SocketException {
    public HttpExecutedException(){
        super("网络请求被执行，请勿重复操作");
    }
}
