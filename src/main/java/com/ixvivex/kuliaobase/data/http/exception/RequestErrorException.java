package com.ixvivex.kuliaobase.data.http.exception;

/**
 * 非预期的 HTTP 状态码
 */
public class RequestErrorException extends Exception {
    public RequestErrorException() {
        super("请求失败，请稍后再试");
    }
}
