/*
 * Intercepts every method annotated with @RequestPermission and lets it run only after a
 * runtime-permission check. processMethod finds the reflected method and an Activity from the
 * target or the arguments, then reads the annotation. When permissions are still missing, it hands
 * off to requestPermission, which picks mustAgreeRequest or simpleRequest from the mustAgree flag.
 * Both request paths run the original method from a PermissionUtils callback rather than from
 * processMethod itself. One static instance, created in the static initializer and returned by
 * aspectOf, serves all join points.
 */
package com.ixvivex.kuliaobase.aspect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.ixvivex.kuliaobase.aspect.annotation.RequestPermission;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.utils.AppUtils;
import com.ixvivex.kuliaobase.view.helper.DialogHelper;

import java.lang.reflect.Method;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 权限申请管理类
 *
 */

@Aspect
public class AspectPermissionManager {
    private static final String TAG = "AspectPermissionManager";

    private static final String PERMISSION_CUT = "execution(@com.ixvivex.kuliaobase.aspect.annotation.RequestPermission * *(..))";

    //切入点方法，如果申请权限就需要在这方法上加：@RequestPermission（permissions = {xxx} ,mustAgree = true｜false）
    @Pointcut(PERMISSION_CUT)
    public void permissionPointCut() {
    }

    //执行权限申请方法：这里不返回值，@RequestPermission只可以加在不需要返回值的方法上
    @Around("permissionPointCut()")
    @SuppressLint("WrongConstant")
    public void processMethod(final ProceedingJoinPoint point) throws Throwable {
        LogManager.d(TAG, "执行权限申请方法前");
        //6.0以下无需动态申请权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 (Android 6.0), permissions are granted at install time, so the method
            // runs without any check.
            point.proceed();
            return;
        }
        //当前的执行方法
        Method method = getMethod(point);
        // When no Method can be found, the annotated method is not run at all; only an error is
        // logged.
        if (method == null) {
            LogManager.e(TAG, "当前请求权限方法出错" + point.getSignature().getName());
            return;
        }
        //在当前的执行方法中得到Activity对象  点击事件存在的地方
        final Activity activity = getActivity(point);
        //activity正在运行中
        if (!AppUtils.isActivityRunning(activity)) {
            // The permission dialogs need a live Activity, so if the resolved page is not running,
            // the method is skipped and only logged.
            LogManager.e(TAG, "当前页面：" + point.getTarget().getClass() + "已经销毁");
            return;
        }
        //有返回值的方法不支持，直接return
        if (!(method.getReturnType() == void.class)) {
            // Non-void methods are never run here, because the request paths call proceed from
            // callbacks and have no way to hand a value back to the caller.
            LogManager.e(TAG, "注解 RequestPermission 只能用在无返回值的方法上");
            return;
        }
        final RequestPermission requestPermission = method.getAnnotation(RequestPermission.class);
        // The pointcut matched on this annotation, but reflection may have found a different
        // method without it; in that case the call proceeds unchecked.
        if (requestPermission == null) {
            point.proceed();
            return;
        }
        //如果必须要申请 所有权限
        final boolean mustAgree = requestPermission.mustAgree();
        //当前请求的权限
        String[] curMethodPermissions = requestPermission.permissions().clone();
        // utilcode 1.30 names permission groups "CONTACTS", not Manifest.permission_group's "android.permission-group.CONTACTS"
        for (int i = 0; i < curMethodPermissions.length; i++) {
            // Plain permission names such as android.permission.CAMERA contain no group prefix and
            // pass through unchanged; the loop edits the copy, so the annotation's own array is
            // left alone.
            curMethodPermissions[i] = curMethodPermissions[i].replace("android.permission-group.", "");
        }
        // An empty permissions array leaves nothing to ask for, so the method runs directly.
        if (curMethodPermissions.length == 0) {
            point.proceed();
            return;
        }
        //判断权限是否是已经允许了的，如果允许了，直接原方法执行
        if (PermissionUtils.isGranted(curMethodPermissions)) {
            point.proceed();
            return;
        }

        // Builds a comma-separated list used only for logging; the array cannot be empty here, so
        // trimming the last character below is always valid.
        StringBuilder builder = new StringBuilder();
        for (String curMethodPermission : curMethodPermissions) {
            builder.append(curMethodPermission + ",");
        }
        // Drops the trailing comma: for CAMERA and CONTACTS the builder holds "CAMERA,CONTACTS,",
        // which becomes "CAMERA,CONTACTS".
        String needPermissions = builder.substring(0, builder.length() - 1);
        LogManager.d(TAG, "要申请权限的类：" + point.getTarget().getClass() + "   要申请权限的方法：" + method.getName());
        LogManager.d(TAG, "要申请的权限有：" + needPermissions);
        LogManager.d(TAG, "是否必须同意申请：" + mustAgree);
        //申请权限
        requestPermission(activity, point, mustAgree, curMethodPermissions, requestPermission);
    }

    /**
     * With mustAgree true, the flow adds a rationale dialog and a settings prompt on denial; with
     * false, denial does not stop the method.
     */
    private void requestPermission(Activity activity, ProceedingJoinPoint point, boolean mustAgree,
                                   String[] permissions, RequestPermission requestPermission) {
        if (mustAgree) {
            mustAgreeRequest(activity, point, permissions, requestPermission);
        } else {
            simpleRequest(point, permissions);
        }
    }

    /**
     * 必须同意且打开设置页（当拒绝的时候）
     *
     * @param activity
     * @param point
     * @param permissions
     * @param requestPermission
     */
    private void mustAgreeRequest(final Activity activity, final ProceedingJoinPoint point,
                                  String[] permissions, final RequestPermission requestPermission) {
        // Rationale, callback and request() are chained on one builder; request() starts the flow,
        // and the callbacks below fire once the user answers.
        PermissionUtils.permission(permissions)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    // The dialog receives shouldRequest, so its buttons decide whether the request
                    // continues. An empty hintMessage shows the default dialog on the transparent
                    // request activity; otherwise the custom text is shown on the page activity.
                    @Override
                    public void rationale(UtilsTransActivity transActivity, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        //解释权限的回调判断

                        if (requestPermission.hintMessage().isEmpty()) {
                            //showRationaleDialog是自己写的dialog  根据自己写的dialog在显示对话框
                            DialogHelper.showRationaleDialog(transActivity, shouldRequest);
                        } else {
                            DialogHelper.showRationaleDialog(activity, requestPermission.hintMessage(), shouldRequest);
                        }
                    }
                })
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // proceed runs here, outside processMethod, so a Throwable from the
                        // original method cannot reach its caller; it is printed instead.
                        try {
                            LogManager.d(TAG, "申请权限成功，开始执行方法：" + point.getSignature().getName());
                            //执行原方法
                            point.proceed();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied() {
                        // On denial the original method never runs; the user is only offered the
                        // app settings page, with the default text when toSettingMessage is empty.
                        LogManager.d(TAG, "申请权限失败，显示是否去设置页面弹窗");

                        if (requestPermission.toSettingMessage().isEmpty()) {
                            DialogHelper.showOpenAppSettingDialog(activity);
                        } else {
                            DialogHelper.showOpenAppSettingDialog(activity, requestPermission.toSettingMessage());
                        }
                    }
                })
                .request();
    }

    /*
	 * 简单申请权限请求
	 */
    private void simpleRequest(final ProceedingJoinPoint point, String[] permissions) {
        // Without mustAgree, the original method runs on grant and on denial alike, so its body
        // must cope with the permission still being missing.
        PermissionUtils.permission(permissions)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        try {
                            LogManager.d(TAG, "非必须同意：申请权限成功，开始执行方法：" + point.getSignature().getName());
                            //执行原方法
                            point.proceed();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied() {
                        try {
                            LogManager.d(TAG, "非必须同意：申请权限失败，开始执行方法：" + point.getSignature().getName());
                            //执行原方法
                            point.proceed();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                })
                .request();
    }

    /**
     * 获取当前需要执行的方法
     *
     * @param joinPoint
     * @return
     */
    @Nullable
    private Method getMethod(ProceedingJoinPoint joinPoint) {
        // For a static method the target is null, so getClass throws, both lookups fail, and the
        // signature's own Method is returned.
        Object target = joinPoint.getTarget();
        String methodName = joinPoint.getSignature().getName();
        Class<?>[] parameterTypes = ((MethodSignature) joinPoint.getSignature()).getParameterTypes();
        Method method = null;
        try {
            // getDeclaredMethod also finds private or protected methods of the target's own class;
            // getMethod is the fallback for public inherited ones. A non-public inherited method
            // is found by neither, and the method from the join point signature is used.
            method = target.getClass().getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
        } catch (Exception e) {
            try {
                method = target.getClass().getMethod(methodName, parameterTypes);
                method.setAccessible(true);
            } catch (Exception e1) {
                // Last resort when neither reflective lookup matches the name and parameter types
                // on the runtime class.
                method = ((MethodSignature) joinPoint.getSignature()).getMethod();
            }
        }
        return method;
    }

    /**
     * 获取当前activity
     *
     * @param point
     * @return
     */
    @Nullable
    private Activity getActivity(ProceedingJoinPoint point) {
        // The target is tried first, as an Activity, a Fragment of either kind or a View.
        if (convertActivity(point.getTarget()) != null) {
            return convertActivity(point.getTarget());
        }
        Object[] args = point.getArgs();
        if (args == null || args.length == 0) {
            return null;
        }
        Object object = null;
        // Otherwise only the first argument that is a Fragment, Activity or View is used; later
        // arguments are not examined, even if that one yields no Activity.
        for (Object arg : args) {
            if (arg instanceof Fragment
                    || arg instanceof android.app.Fragment
                    || arg instanceof Activity
                    || arg instanceof View) {
                object = arg;
                break;
            }
        }
        if (object == null) {
            return null;
        }
        return convertActivity(object);
    }

    /**
     * A View resolves only when its context is itself an Activity; a View whose context merely
     * wraps one yields null, as does any other type.
     */
    private Activity convertActivity(Object object) {
        if (object instanceof Activity) {
            return (Activity) object;
        } else if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).getActivity();
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof View) {
            View view = (View) object;
            if (view.getContext() instanceof Activity) {
                return (Activity) view.getContext();
            }
        }

        return null;
    }

    //---------------------  单例模式 --------------------

    public static AspectPermissionManager perSingletonInstance = null;
    /**
     * Holds the exception from the static initializer, so aspectOf can report why no instance
     * exists.
     */
    private static Throwable initFailureCause;

    static {
        try {
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    private static void postClinit() {
        perSingletonInstance = new AspectPermissionManager();
    }

    /**
     * Follows AspectJ's aspectOf contract: woven call sites get the shared instance here, and a
     * failed initialization surfaces as NoAspectBoundException carrying initFailureCause.
     */
    public static AspectPermissionManager aspectOf() {
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException("com.ixvivex.kuliaobase.aspect.AspectPermissionManager", initFailureCause);
        } else {
            return perSingletonInstance;
        }
    }

    /**
     * Reports whether the singleton was created, without throwing.
     */
    public static boolean hasAspect() {
        return perSingletonInstance != null;
    }

    //主线程 Handler
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
