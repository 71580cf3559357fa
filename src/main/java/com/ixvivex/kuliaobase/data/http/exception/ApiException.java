package com.ixvivex.kuliaobase.data.http.exception;

/**
 * 接口异常：业务码 + 提示信息
 */
public class ApiException extends Exception {
    /** 网络连接错误 */
    public static final String NETWORK_ERROR = "0x001";
    /** 其它错误（数据、解析、未知） */
    public static final String UNKNOWN_ERROR = "0x002";

    private String code;
    private String msg;

    public ApiException(Throwable throwable) {
        this(throwable, UNKNOWN_ERROR);
    }

    public ApiException(Throwable throwable, String code) {
        super(throwable);
        this.code = code == null ? UNKNOWN_ERROR : code;
        this.msg = throwable == null ? null : throwable.getMessage();
    }

    public String apiCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
