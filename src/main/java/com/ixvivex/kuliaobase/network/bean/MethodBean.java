/*
 * Immutable record of a reflected Method together with the ReceiverNetWorkType and ThreadType it
 * listens with, the same pair of values that NetWorkSubscribe declares; the values are set once in
 * the constructor and only read afterward.
 */
package com.ixvivex.kuliaobase.network.bean;

import java.lang.reflect.Method;

/**
 * 标注的方法实体类
 */
public class MethodBean {

    //方法
    private Method method;

    //网络类型
    private ReceiverNetWorkType netWorkType;

    //线程类型
    private ThreadType threadType;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public MethodBean(Method method, ReceiverNetWorkType netWorkType, ThreadType threadType) {
        this.method = method;
        this.netWorkType = netWorkType;
        this.threadType = threadType;
    }

    public Method getMethod() {
        return method;
    }

    public ReceiverNetWorkType getNetWorkType() {
        return netWorkType;
    }

    public ThreadType getThreadType() {
        return threadType;
    }

    @Override
    public String toString() {
        return "MethodBean{" +
                "method=" + method +
                ", netWorkType=" + netWorkType +
                ", threadType=" + threadType +
                '}';
    }
}
