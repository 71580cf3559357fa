/*
 * Wraps ARouter for navigation and lookups by route path or Uri, and adds a way to launch
 * activities and get their results back. The plain start and get calls hand a Postcard straight to
 * ARouter's navigation. The result-aware start overloads work differently. They add a headless
 * ProxyFragment to the given FragmentActivity and load it with the path or Intent, request code,
 * transition options and callback. The fragment then starts the activity from its onCreate and
 * relays the result. init must run once before any other call, since each one goes through
 * ARouter.getInstance().
 */
package com.ixvivex.kuliaobase.router;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.router.callback.RequestCallBack;
import com.ixvivex.kuliaobase.router.proxy.ProxyFragment;

/**
 * 描述：路由 基于 ARouter 库的二次封装
 */

public final class KIMRouter {

    /**
     * Logging and debug mode are switched on before ARouter.init, so they apply from the start.
     */
    public static void init(@NonNull Application context, boolean debug) {
        if (debug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(context);
    }

    /**
     * Fills the object's ARouter-autowired fields from the extras it was routed with.
     */
    public static void inject(@NonNull Object thiz) {
        ARouter.getInstance().inject(thiz);
    }
    /**
     * 直接通过 Arouter 进行跳转
     *
     * @param path 路由表上的路径
     */
    public static void start(@NonNull String path) {
        // Nothing comes back to the caller here; use the FragmentActivity overloads to get a
        // result.
        ARouter.getInstance().build(path).navigation();
    }

    public static void start(@NonNull Uri uri) {
        ARouter.getInstance().build(uri).navigation();
    }

    @SuppressWarnings("WeakerAccess")
    public static void start(@NonNull String path, Bundle bundle) {
        ARouter.getInstance().build(path).with(bundle).navigation();
    }

    public static void start(@NonNull String path,
                             @NonNull FragmentActivity manager,
                             @IntRange(from = -1, to = 255) int requestCode,
                             @Nullable RequestCallBack callBack) {
        // An empty Intent is passed, so getExtras later yields null and the target starts with no
        // extras.
        start(path, manager, new Intent(), requestCode, null, callBack);
    }

    public static void start(
            @NonNull String path,
            @NonNull FragmentActivity manager,
            Bundle bundle,
            @IntRange(from = -1, to = 255) int requestCode,
            @Nullable RequestCallBack callBack) {

        // The bundle travels as the Intent's extras, and the six-argument overload reads them back
        // with getExtras for the routed Intent.
        Intent intent = new Intent();
        intent.putExtras(bundle);
        start(path, manager, intent, requestCode, null, callBack);
    }

    /**
     * 利用 fragment 回调进行跳转，此处只支持 activity 的跳转
     *
     * @param path        路由表上的路径
     * @param manager     承载代理 fragment 的页面
     * @param intent      携带参数的 Intent
     * @param requestCode 请求码
     * @param option      过渡动画
     * @param callBack    回调
     */
    public static void start(
            @NonNull String path,
            @NonNull FragmentActivity manager,
            Intent intent,
            @IntRange(from = -1, to = 255) int requestCode,
            @Nullable Bundle option,
            @Nullable RequestCallBack callBack) {
        FragmentManager fragmentManager = manager.getSupportFragmentManager();
        if (fragmentManager == null) {
            LogManager.e(manager.getClass().getSimpleName() + "FragmentManager 为空");
            return;
        }
        // The tag is the proxy class's simple name, so one proxy is looked up per activity. An
        // earlier proxy still waiting for a result is removed here, and its callback will not
        // fire.
        Fragment existFragment = fragmentManager.findFragmentByTag(ProxyFragment.class.getSimpleName());
        if (existFragment != null) {
            fragmentManager.beginTransaction().remove(existFragment).commitAllowingStateLoss();
        }
        // The fields are set before the add is committed because the fragment reads them in
        // onCreate, which runs when the transaction executes.
        ProxyFragment fragment = ProxyFragment.getInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment.setPath(path);
        fragment.setIntent(intent);
        // Only the extras reach a routed target. ProxyFragment builds its own Intent from the
        // route's destination, so this Intent's action or data are not used when a path is set.
        fragment.setBundle(intent.getExtras());
        fragment.setRequestCode(requestCode);
        fragment.setOption(option);
        fragment.setCallBack(callBack);
        transaction.add(fragment, ProxyFragment.class.getSimpleName());
        // commitAllowingStateLoss lets the launch be queued even after the activity has saved its
        // state. The commit is asynchronous, so the target starts after this method returns.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 使用 fragment 进行跳转，支持隐试跳转，但不支持 路由表上的路径
     *
     * @param manager Manager
     * @param intent  Intent
     */
    public static void start(@NonNull FragmentActivity manager, Intent intent) {
        // With request code -1 and no callback, the activity starts without waiting for a result
        // and the proxy removes itself at once.
        start(manager, intent, -1, null);
    }

    /**
     * 利用 fragment 回调进行跳转 (可以使用隐试跳转) 此处只支持 activity 的跳转
     *
     * @param manager     承载代理 fragment 的页面
     * @param intent      跳转的 Intent
     * @param requestCode 请求码
     * @param callBack    回调
     */
    public static void start(@NonNull FragmentActivity manager,
                             Intent intent,
                             @IntRange(from = -1, to = 255) int requestCode,
                             @Nullable RequestCallBack callBack) {
        start(manager, intent, requestCode, null, callBack);
    }

    public static void start(
            @NonNull FragmentActivity manager,
            @NonNull Intent intent,
            @IntRange(from = -1, to = 255) int requestCode,
            Bundle option,
            @Nullable RequestCallBack callBack) {
        FragmentManager fragmentManager = manager.getSupportFragmentManager();
        if (fragmentManager == null) {
            LogManager.e(manager.getClass().getSimpleName() + "FragmentManager 为空");
            return;
        }
        Fragment existFragment = fragmentManager.findFragmentByTag(ProxyFragment.class.getSimpleName());
        if (existFragment != null) {
            fragmentManager.beginTransaction().remove(existFragment).commitAllowingStateLoss();
        }
        // No path is set here, so ProxyFragment starts this Intent as given, which also allows
        // implicit Intents resolved by action or data.
        ProxyFragment fragment = ProxyFragment.getInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment.setIntent(intent);
        fragment.setRequestCode(requestCode);
        fragment.setOption(option);
        fragment.setCallBack(callBack);
        transaction.add(fragment, ProxyFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    public static Postcard getPostCard(@NonNull String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        // completion resolves the route-table entry into the Postcard, so its destination class
        // and type can be read without navigating.
        LogisticsCenter.completion(postcard);
        return postcard;
    }

    /**
     * 直接获取路由表上路径对应的实现类
     *
     * @param path path
     * @param <T>  实现类
     * @return 对应实现类
     */
    public static <T> T get(@NonNull String path) {
        return get(path, null);
    }

    public static <T> T get(@NonNull String path, Bundle bundle) {
        // For a provider or fragment route, navigation returns the instance; for an activity route
        // it starts the page and returns null. The cast to T is unchecked, so a wrong T shows up
        // as a ClassCastException where the result is assigned.
        return (T) ARouter.getInstance().build(path).with(bundle).navigation();
    }

    public static <T> T get(@NonNull Uri uri) {
        return get(uri, null);
    }

    public static <T> T get(@NonNull Uri uri, Bundle bundle) {
        return (T) ARouter.getInstance().build(uri).with(bundle).navigation();
    }
}
