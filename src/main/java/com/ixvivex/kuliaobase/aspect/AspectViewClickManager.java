/*
 * Debounces view clicks and annotated methods: a call runs only when more than 500 ms have passed
 * since the last call that ran. One pointcut wraps every View.OnClickListener.onClick, the other
 * every method carrying @IgnoreNoDoubleClick. Both advice methods first let through, unchecked,
 * the cases that need no debouncing, then pass the join point to process. process keeps one static
 * lastClickTime for all intercepted calls together, so a run of any of them starts the window for
 * every other. A static singleton returned by aspectOf serves all join points.
 */
package com.ixvivex.kuliaobase.aspect;

import android.support.annotation.Nullable;
import android.view.View;

import com.ixvivex.kuliaobase.aspect.annotation.IgnoreNoDoubleClick;
import com.ixvivex.kuliaobase.log.LogManager;

import java.lang.reflect.Method;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 防止View连续点击的管理类
 *
 */

@Aspect
public class AspectViewClickManager {

    private static final String TAG = "AspectViewClickManager";

    //1.所有View的点击事件
    private static final String NO_DOUBLE_CLICK_CUT = "execution(* android.view.View.OnClickListener.onClick(..))";

    /**
     * Matches the execution of any onClick implementation of View.OnClickListener in woven code.
     */
    @Pointcut(NO_DOUBLE_CLICK_CUT)
    public void noDoubleClickPointCut() {
    }

    @Around("noDoubleClickPointCut()")
    public void methodAroundClick(ProceedingJoinPoint joinPoint) throws Throwable {

        //不是Click方法，直接放行
        if (!isClickMethod(joinPoint.getArgs())) {
            // An onClick call whose arguments are not exactly one View passes through without
            // debouncing.
            joinPoint.proceed();
            return;
        }

        Signature signature = joinPoint.getSignature();
        if (signature instanceof MethodSignature) {
            // If reflection finds no method, the click runs without debouncing.
            Method method = getMethod(joinPoint);
            if (method == null) {
                joinPoint.proceed();
                return;
            }
            //不需要进行判断  该点击事件
            IgnoreNoDoubleClick ignoreNoDoubleClick = method.getAnnotation(IgnoreNoDoubleClick.class);
            // Annotating an onClick with @IgnoreNoDoubleClick(true) exempts that listener; with
            // value false or no annotation, the click is debounced.
            if (ignoreNoDoubleClick != null && ignoreNoDoubleClick.value()) {
                joinPoint.proceed();
                return;
            }
        }
        //进行防重复点击处理
        process(joinPoint, "按钮");
    }
    //2.被注解@IgnoreNoDoubleClick标注的方法，需要进行防止多次操作
    private static final String METHOD_PROCESS_CUT = "execution(@com.ixvivex.kuliaobase.aspect.annotation.IgnoreNoDoubleClick * *(..))";

    @Pointcut(METHOD_PROCESS_CUT)
    public void methodProcessCut() {
    }

    @Around("methodProcessCut()")
    public void methodAroundProcess(ProceedingJoinPoint joinPoint) throws Throwable {
        Signature signature = joinPoint.getSignature();
        if (signature instanceof MethodSignature) {
            Method method = getMethod(joinPoint);
            if (method == null) {
                joinPoint.proceed();
                return;
            }

            // Non-void methods still run, without debouncing, and the error is logged only after
            // they return.
            if (!method.getReturnType().equals(void.class)) {
                joinPoint.proceed();
                LogManager.e(TAG, "当前使用 IgnoreNoDoubleClick 注解的方法: " + method + "禁止有返回值");
                return;
            }
            IgnoreNoDoubleClick ignoreNoDoubleClickAspect = method.getAnnotation(IgnoreNoDoubleClick.class);
            // Reached only if the method found by reflection lacks the annotation; it then runs
            // unchecked.
            if (ignoreNoDoubleClickAspect == null) {
                joinPoint.proceed();
                return;
            }
            //value 为 true 时直接执行，不做重复校验
            if (ignoreNoDoubleClickAspect.value()) {
                joinPoint.proceed();
                return;
            }
        } else {
            // Without a method signature the annotation cannot be read, so the call runs directly.
            joinPoint.proceed();
            return;
        }
        //进行防重复执行处理
        process(joinPoint, "事件");
    }

    /**
     * 判断是否是被点击的方法
     *
     * @param objects
     * @return
     */
    private boolean isClickMethod(Object[] objects) {
        //当前方法 参数 只有一个View对象，说明点击的是按钮
        return (objects != null && objects.length == 1 && objects[0] instanceof View);
    }

    /**
     * Unlike the permission aspect's lookup, this returns null when both getDeclaredMethod and
     * getMethod fail, and callers then proceed without debouncing.
     */
    @Nullable
    private Method getMethod(ProceedingJoinPoint joinPoint) {
        Object target = joinPoint.getTarget();
        String methodName = joinPoint.getSignature().getName();
        Class<?>[] parameterTypes = ((MethodSignature) joinPoint.getSignature()).getParameterTypes();
        Method method = null;
        try {
            method = target.getClass().getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
        } catch (Exception e) {
            try {
                method = target.getClass().getMethod(methodName, parameterTypes);
                method.setAccessible(true);
            } catch (Exception e1) {
            }
        }
        return method;
    }

    /**
     * 具体的防止重复点击的处理逻辑
     *
     * @param point
     * @param operation 判断是   该方法是按钮还是注解方式
     * @throws Throwable
     */
    private void process(ProceedingJoinPoint point, String operation) throws Throwable {
        //当前系统的时间
        long time = System.currentTimeMillis();
        // The static field starts at 0, so the first intercepted call in the process always runs
        // and starts the window.
        if (lastClickTime == 0) {
            // 第一次执行该方法
            lastClickTime = time;

            if (isClickMethod(point.getArgs())) {
                LogManager.d(TAG, "点击的按钮是：" + (View) (point.getArgs()[0]));
            } else {
                LogManager.d(TAG, "执行的事件方法是：" + point.getSignature().getName());
            }
            point.proceed();
        } else if (time - lastClickTime > sDelay || time < lastClickTime) {
            // 超过延时时间，或当前时间早于上次执行时间时执行
            lastClickTime = time;

            if (isClickMethod(point.getArgs())) {
                LogManager.d(TAG, "点击的按钮是：" + (View) (point.getArgs()[0]));
            } else {
                LogManager.d(TAG, "执行的事件方法是：" + point.getSignature().getName());
            }
            point.proceed();
        } else {
            // Blocked calls do not update lastClickTime, so the window counts from the last call
            // that ran: with lastClickTime 10000, a call at 10300 is dropped, one at 10600 runs
            // since 600 > 500, and a clock set back below 10000 also lets the call run.
            LogManager.e("当前" + operation + "禁止连续执行。上次执行时间：" + lastClickTime + "   当前执行时间：" + time);
        }
    }


    /**
     * Single shared aspect instance, created once by the static initializer.
     */
    public static AspectViewClickManager perSingletonInstance = null;
    private static Throwable initFailureCause;

    static {
        try {
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    private static void postClinit() {
        perSingletonInstance = new AspectViewClickManager();
    }

    /**
     * Entry point for woven call sites; throws NoAspectBoundException with initFailureCause if
     * construction failed.
     */
    public static AspectViewClickManager aspectOf() {
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException("com.ixvivex.kuliaobase.aspect.AspectViewClickManager", initFailureCause);
        } else {
            return perSingletonInstance;
        }
    }

    /**
     * Reports whether the singleton exists, without throwing.
     */
    public static boolean hasAspect() {
        return perSingletonInstance != null;
    }

    //上次执行时间
    private static long lastClickTime;
    //延时时间
    private static final long sDelay = 500;
}
