/*
 * Back-area click listener for SearchItemInfoActivity whose clicks are routed through the app's
 * click aspect. onClick builds a join point for the call, packs the listener, view and join point
 * into a closure and hands it to AspectViewClickManager. onClickBody runs, and finishes the held
 * activity, only if the aspect proceeds.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SearchItemInfoActivity$2 implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickJoinPoint = null;
    final SearchItemInfoActivity activity;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("SearchItemInfoActivity.java", SearchItemInfoActivity$2.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.activity.SearchItemInfoActivity$2", "android.view.View", "v", "", "void"), 90);
    }

    SearchItemInfoActivity$2(SearchItemInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Reached only through the closure. It ignores the view and the join point and closes the
     * activity it was constructed with.
     */
    static final void onClickBody(SearchItemInfoActivity$2 listener, View v, JoinPoint joinPoint) {
        listener.activity.finish();
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
            AspectViewClickManager aspectViewClickManager = AspectViewClickManager.aspectOf();
            Object[] state = new Object[]{this, view, joinPoint};
            // the click aspect decides whether the closure (and so onClickBody) runs
            aspectViewClickManager.methodAroundClick(new SearchItemInfoActivity$2$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws the caught Throwable as it is. T is inferred as RuntimeException at the call site, so
     * checked exceptions pass through without wrapping; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
