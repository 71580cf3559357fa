/*
 * Click handler attached to each KLTabBar item. onClick wraps the call in an AspectJ join point
 * and hands AspectViewClickManager's around advice a KLTabBarClickListenerAjcClosure1. That
 * closure calls onClickBody, which selects the clicked item and then reports its index to the
 * bar's listener. Throwables from this path are rethrown unchecked through sneakyThrow.
 */
package com.ixvivex.kl.view;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class KLTabBarClickListener implements View.OnClickListener {
    final KLTabBar tabBar;
    private static JoinPoint.StaticPart onClickStaticPart = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("KLTabBar.java", KLTabBarClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.view.KLTabBar$1", "android.view.View", "v", "", "void"), 88);
    }
    KLTabBarClickListener(KLTabBar kLTabBar) {
        this.tabBar = kLTabBar;
    }

    static final void onClickBody(KLTabBarClickListener kLTabBarClickListener, View view, JoinPoint joinPoint) {
        // The tag is the item index set in KLTabBar.init, read back as a string and parsed.
        int tag = Integer.parseInt(view.getTag().toString());

        // 设置目前 item 的选中状态
        kLTabBarClickListener.tabBar.setSelectedPosition(tag);

        // Runs after setSelectedPosition, so the listener sees the new selection already shown.
        if (kLTabBarClickListener.tabBar.mListener != null) {
            kLTabBarClickListener.tabBar.mListener.onClicked(tag);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            manager.methodAroundClick(new KLTabBarClickListenerAjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Type erasure lets any Throwable, checked ones included, leave onClick without a throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
