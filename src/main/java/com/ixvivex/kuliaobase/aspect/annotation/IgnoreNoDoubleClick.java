/*
 * Marks a method with an annotation kept at run time, so code that inspects methods can read it;
 * written bare, its value is true.
 */
package com.ixvivex.kuliaobase.aspect.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于忽略按钮重复点击
 * 需要添加到触发动作的方法上
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface IgnoreNoDoubleClick {
    boolean value() default true;
}
