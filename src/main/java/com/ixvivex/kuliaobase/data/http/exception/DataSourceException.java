package com.ixvivex.kuliaobase.data.http.exception;

/**
 * 返回数据为空或无效
 */
public class DataSourceException extends Exception {
    public DataSourceException() {
        super("数据异常，请稍后再试");
    }
}
