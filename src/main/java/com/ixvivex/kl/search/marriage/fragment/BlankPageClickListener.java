/*
 * Handles clicks on IsawFragment's blank-page button by routing each one through the
 * AspectViewClickManager around-advice before the handler runs. onClick packs the listener, the
 * view and a join point into a closure. The advice decides whether to proceed, and the closure
 * then calls handleClick. handleClick reloads page 1 only when the clicked view is the blank
 * page's middle text.
 */
package com.ixvivex.kl.search.marriage.fragment;

import android.view.View;

import com.ixvivex.kimui.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class BlankPageClickListener implements View.OnClickListener {
    /**
     * Built once in the static initializer and shared by every instance; it describes the onClick
     * execution that each join point refers to.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final IsawFragment fragment;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("IsawFragment.java", BlankPageClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.search.marriage.fragment.IsawFragment$1", "android.view.View", "v", "", "void"), 103);
    }

    BlankPageClickListener(IsawFragment fragment) {
        this.fragment = fragment;
    }

    static final void handleClick(BlankPageClickListener listener, View v, JoinPoint joinPoint) {
        if (v.getId() == R.id.tv_blank_middle) {
            listener.fragment.postMeQueryWho(1);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager.aspectOf().methodAroundClick(new BlankPageClickListenerAjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // 不经包装地重新抛出任意异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
