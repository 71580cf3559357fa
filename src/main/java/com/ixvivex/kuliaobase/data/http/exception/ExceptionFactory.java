package com.ixvivex.kuliaobase.data.http.exception;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把任意异常转换为 ApiException（带业务码和提示信息）
 */
public class ExceptionFactory {

    public static ApiException analysis(Throwable throwable) {
        // 包在其它异常里的 ApiException 原样返回
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof ApiException) {
                ApiException e = (ApiException) t;
                if (e.getMessage() == null) {
                    e.setMsg("请求失败（" + e.apiCode() + "）");
                }
                return e;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        ApiException e;
        if (throwable instanceof HttpException) {
            HttpException he = (HttpException) throwable;
            e = new ApiException(throwable, String.valueOf(he.code()));
            e.setMsg("请求失败（" + he.code() + "）");
        } else if (throwable instanceof SocketTimeoutException) {
            e = new ApiException(throwable, ApiException.NETWORK_ERROR);
            e.setMsg("网络连接超时，请稍后再试");
        } else if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            e = new ApiException(throwable, ApiException.NETWORK_ERROR);
            e.setMsg("网络连接失败，请检查网络");
        } else if (throwable instanceof JsonParseException) {
            e = new ApiException(throwable, ApiException.UNKNOWN_ERROR);
            e.setMsg("数据解析错误");
        } else if (throwable instanceof DataSourceException || throwable instanceof RequestErrorException) {
            e = new ApiException(throwable, ApiException.UNKNOWN_ERROR);
        } else if (throwable instanceof IOException) {
            e = new ApiException(throwable, ApiException.NETWORK_ERROR);
            e.setMsg("网络异常，请稍后再试");
        } else {
            e = new ApiException(throwable, ApiException.UNKNOWN_ERROR);
            e.setMsg("未知错误");
        }
        return e;
    }
}
