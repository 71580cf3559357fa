/*
 * Reloads the fragment's data when its blank-middle view is clicked and a retry makes sense.
 * onClick builds a join point from the shared static part and passes a RetryClickClosure to
 * AspectViewClickManager's around handler. The closure routes the click to onClickBody.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import com.ixvivex.kimui.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RetryClickListener implements View.OnClickListener {

    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("HealthyFragment.java", RetryClickListener.class);

        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.main.fragment.HealthyFragment$2", "android.view.View", "view", "", "void"), 218);
    }

    final HealthyFragment healthyFragment;

    RetryClickListener(HealthyFragment healthyFragment) {
        this.healthyFragment = healthyFragment;
    }

    static final void onClickBody(RetryClickListener retryClickListener, View view, JoinPoint joinPoint) {
        // The reload runs only for the blank-middle id, and only if the network is available or
        // the last query failed. For example, offline with isQueryFailed false, the click is
        // ignored.
        if (view.getId() == R.id.tv_blank_middle && (retryClickListener.healthyFragment.hasNet() || retryClickListener.healthyFragment.isQueryFailed)) {
            retryClickListener.healthyFragment.initViewData();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            manager.methodAroundClick(new RetryClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable e) {
            // rethrow lets any Throwable from the advice escape unchanged, although onClick
            // declares none.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
