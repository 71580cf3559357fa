/*
 * Wraps a response's business code, message, token and data; successful() is true only for code
 * 000000, false for null.
 */
package com.ixvivex.kuliaobase.data.http.response.bean;

/**
 * 网络请求返回数据包装类
 */
public class ResultBean<T> {
    public String code;
    /** 业务成功响应码 */
    public static final String SUCCESS_CODE = "000000";
    public String msg = "";
    public String token = "";
    /** 业务响应结果 */
    public T data;

    public boolean successful(){
        return code!=null && code.equals(ResultBean.SUCCESS_CODE);
    }
}
