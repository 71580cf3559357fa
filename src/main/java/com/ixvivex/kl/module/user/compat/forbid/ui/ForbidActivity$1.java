/*
 * Click listener for ForbidActivity's button, woven so that each click goes through the around
 * advice of AspectViewClickManager. A static initializer builds the static join-point descriptor
 * once per class load. Each click builds a join point and packs it with the listener and view into
 * a closure for the advice. Running that closure calls onClick_aroundBody0, which finishes the
 * activity.
 */
package com.ixvivex.kl.module.user.compat.forbid.ui;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ForbidActivity$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart tjp = null;
    final ForbidActivity this$0;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("ForbidActivity.java", ForbidActivity$1.class);
        // tjp must be set before the first click, because every click passes it to Factory.makeJP.
        tjp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.module.user.compat.forbid.ui.ForbidActivity$1", "android.view.View", "v", "", "void"), 48);
    }

    ForbidActivity$1(ForbidActivity forbidActivity) {
        this.this$0 = forbidActivity;
    }

    /**
     * Holds the real click body, reached only through the closure's run. Because it calls finish,
     * the override in ForbidActivity runs, including its logout check.
     */
    static final void onClick_aroundBody0(ForbidActivity$1 forbidActivity$1, View v, JoinPoint joinPoint) {
        forbidActivity$1.this$0.finish();
    }

    // The click runs through the around advice of AspectViewClickManager.
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(tjp, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            manager.methodAroundClick(new ForbidActivity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
