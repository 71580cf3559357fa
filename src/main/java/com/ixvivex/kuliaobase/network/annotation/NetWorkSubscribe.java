package com.ixvivex.kuliaobase.network.annotation;

import com.ixvivex.kuliaobase.network.bean.ReceiverNetWorkType;
import com.ixvivex.kuliaobase.network.bean.ThreadType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 网络监听状态的订阅
 * 收到网络变化的状态机广播，然后会回调给我的订阅方法
 * 标注在方法上面的注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface NetWorkSubscribe {
    //网络类型
    ReceiverNetWorkType receiverType();

    //线程类型
    ThreadType threadType() default ThreadType.MAIN;
}
