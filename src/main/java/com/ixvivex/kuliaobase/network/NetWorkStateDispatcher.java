/*
 * Delivers network changes to annotated methods of bound objects by reflection. bind scans an
 * object's public methods for NetWorkSubscribe ones that return void and take a single
 * ReceiverNetWorkType, and stores them with their receiver filter and thread type. Activities are
 * bound on creation and unbound on destruction through lifecycle callbacks. A listener registered
 * with KIMNetWorkManager walks every binding on each change, skips finished activities, and
 * invokes the methods whose filter matches, either directly or on a four-thread pool.
 */
package com.ixvivex.kuliaobase.network;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvivex.kuliaobase.network.annotation.NetWorkSubscribe;
import com.ixvivex.kuliaobase.network.bean.MethodBean;
import com.ixvivex.kuliaobase.network.bean.NetWorkType;
import com.ixvivex.kuliaobase.network.bean.ReceiverNetWorkType;
import com.ixvivex.kuliaobase.network.bean.ThreadType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NetWorkStateDispatcher {
    private NetWorkStateDispatcher() {
        // All members are static, and construction always throws.
        throw new RuntimeException("u can not create me");
    }

    private static Application sApplication;

    /**
     * key:被观察者，如Activity Fragment
     */
    private static HashMap<Object, List<MethodBean>> dispatcherMap = new HashMap<>();

    /**
     * Runs methods whose thread type is BACKGROUND; at most four run at once.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(4);


    /**
     * sApplication is set first because registerActivityLifeCallback checks it.
     */
    static void init(Application application) {
        sApplication = application;
        registerActivityLifeCallback();
        registerNetWorkChangeCallback();
    }

    /**
     * A target that is already bound is left as is, and one with no qualifying method is not
     * stored, so it receives nothing. getMethods also returns inherited public methods.
     */
    public static void bind(Object target) {
        if (target == null) {
            return;
        }
        if (dispatcherMap.containsKey(target)) {
            return;
        }
        List<MethodBean> methodBeanList = new ArrayList<>();
        Method[] methods = target.getClass().getMethods();
        // 遍历公共方法，收集带 NetWorkSubscribe 注解的方法
        for (Method method : methods) {
            NetWorkSubscribe netWorkSubscribe = method.getAnnotation(NetWorkSubscribe.class);
            if (netWorkSubscribe == null) {
                continue;
            }
            //返回void 只有一个参数
            if (method.getReturnType() == Void.TYPE && method.getParameterTypes().length == 1) {
                //参数1的类型
                if (method.getParameterTypes()[0] == ReceiverNetWorkType.class) {
                    methodBeanList.add(new MethodBean(method, netWorkSubscribe.receiverType(), netWorkSubscribe.threadType()));
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        if (methodBeanList.isEmpty()) {
            return;
        }
        dispatcherMap.put(target, methodBeanList);
    }


    public static void unBind(Object target) {
        dispatcherMap.remove(target);
    }

    private static void registerNetWorkChangeCallback() {
        // Runs on whatever thread KIMNetWorkManager reports on; an empty map returns at once.
        KIMNetWorkManager.getInstance().registerNetWorkCallback(type -> {
            if (dispatcherMap.isEmpty()) {
                return;
            }
            for (Map.Entry<Object, List<MethodBean>> entry : dispatcherMap.entrySet()) {
                sendStateForObject(entry.getKey(), entry.getValue(), type);
            }
        });
    }

    private static void sendStateForObject(Object target, List<MethodBean> methodBeanList, NetWorkType netWorkType) {
        if (target == null || methodBeanList == null || methodBeanList.isEmpty()) {
            return;
        }
        for (MethodBean target_method : methodBeanList) {
            sendStateForMethod(target, target_method, netWorkType);
        }
    }

    private static void sendStateForMethod(final Object target, final MethodBean bean, NetWorkType netWorkType) {
        // A finished or destroyed activity is skipped but stays bound until onActivityDestroyed
        // unbinds it.
        if (target instanceof Activity) {
            if (isActivityFinished((Activity) target)) {
                return;
            }
        }
        ReceiverNetWorkType receiverNetWorkType = bean.getNetWorkType();
        // Matches by enum constant name, so a WIFI change reaches methods filtered on WIFI or ALL;
        // the value passed is the converted ReceiverNetWorkType.
        if (receiverNetWorkType.name().equals(netWorkType.name()) || (receiverNetWorkType == ReceiverNetWorkType.ALL)) {
            invokeMethod(target, bean.getMethod(), convertType(netWorkType), bean.getThreadType());
        }
    }

    /**
     * MAIN invokes directly on the calling thread rather than posting to the UI thread, and any
     * other thread type invokes nothing. Exceptions, including those thrown by the subscriber, are
     * printed and swallowed, so the remaining methods still run.
     */
    private static void invokeMethod(Object target, Method method, ReceiverNetWorkType netWorkType, ThreadType threadType) {
        try {
            if (threadType == ThreadType.BACKGROUND) {
                threadPool.execute(() -> {
                    try {
                        method.invoke(target, netWorkType);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                });
            } else if (threadType == ThreadType.MAIN) {
                method.invoke(target, netWorkType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any type other than MOBILE or WIFI maps to NONE.
     */
    private static ReceiverNetWorkType convertType(NetWorkType netWorkType) {
        if (netWorkType == NetWorkType.MOBILE) {
            return ReceiverNetWorkType.MOBILE;
        } else if (netWorkType == NetWorkType.WIFI) {
            return ReceiverNetWorkType.WIFI;
        } else {
            return ReceiverNetWorkType.NONE;
        }
    }

    /**
     * A null activity counts as finished. A FragmentActivity also counts as finished when its
     * fragment manager or lifecycle reports destroyed.
     */
    private static boolean isActivityFinished(Activity activity) {
        if (activity == null) {
            return true;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            if (fragmentActivity.getSupportFragmentManager() == null
                    || fragmentActivity.getSupportFragmentManager().isDestroyed()) {
                return true;
            }
            if (fragmentActivity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }


    private static void registerActivityLifeCallback() {
        checkInit();
        sApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every activity is bound automatically, so activities need not call bind
                // themselves.
                bind(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Dropping the binding here keeps the map from holding destroyed activities.
                unBind(activity);
            }
        });
    }

    /**
     * Throws when init has not set sApplication.
     */
    private static void checkInit() {
        if (sApplication == null) {
            throw new RuntimeException("请先初始化");
        }
    }
}
