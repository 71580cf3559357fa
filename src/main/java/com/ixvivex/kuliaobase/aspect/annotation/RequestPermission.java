package com.ixvivex.kuliaobase.aspect.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用户操作时涉及到权限申请时的注解
 * 为所有加此标注的方法集成申请权限操作
 * 包括(是否已经授权，申请前弹窗询问权限，被拒后再次申请，被拒之后弹窗去设置，全选时是否都同意，任一同意等)
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RequestPermission {

    /**
     * 需要申请的权限数组
     * 该权限数组是否需要全都被同意才执行，还是任意某个被同意则执行，
     * 取决于 {@link #mustAgree()}是否为true
     * @return 权限数组
     */
    String[] permissions();

    /**
     * 申请权限被拒之前的弹窗询问弹窗
     * 在申请之前进行
     * @return  弹窗消息提示
     */
    String hintMessage() default "";

    /**
     * 用户拒绝权限申请后，提示用户到系统设置页opensetting进行授权的提示语
     * @return 提示语
     */
    String toSettingMessage() default "";

    /**
     * 是否必须全部都得到权限，才会放行
     * true 必须得到全部权限
     * false 任意一个权限同意都会放行
     * @return 是否必须申请全部权限
     */
    boolean mustAgree() default true;
}
