/*
 * Item click listener for one bound row of ExpressionAdapter. onClick does not act directly. It
 * hands a closure to the AspectViewClickManager around advice, which may then run
 * onClick_aroundBody0 to forward the row's item and position to the adapter's listener.
 */
package com.ixvivex.kl.expression.adapter;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ExpressionAdapter$1 implements View.OnClickListener {
    /**
     * Static join point part for the execution of onClick, built once in ajc$preClinit before any
     * instance exists.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final ExpressionAdapter adapter;
    final ExpressionPackageBean item;
    final int position;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ExpressionAdapter.java", ExpressionAdapter$1.class);
        ajc$tjp_0 = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.expression.adapter.ExpressionAdapter$1", "android.view.View", "v", "", "void"), 125);
    }

    ExpressionAdapter$1(ExpressionAdapter expressionAdapter, ExpressionPackageBean expressionPackageBean, int position) {
        this.adapter = expressionAdapter;
        this.item = expressionPackageBean;
        this.position = position;
    }

    // Click handling is routed through the click aspect, which runs onClick_aroundBody0
    @Override
    public void onClick(View v) {
        try {
            // The closure state order (this, v, joinPoint) must match the casts in
            // ExpressionAdapter$1$AjcClosure1.run.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            manager.methodAroundClick(new ExpressionAdapter$1$AjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static final void onClick_aroundBody0(ExpressionAdapter$1 clickListener, View v, JoinPoint joinPoint) {
        // The adapter's listener is read when the click arrives, so a listener set after binding
        // still applies; with none set, the click is dropped.
        if (clickListener.adapter.listener != null) {
            clickListener.adapter.listener.onItemClick(clickListener.item, clickListener.position);
        }
    }

    /**
     * Rethrows any Throwable from the aspect unchanged, checked or not, without wrapping it; the
     * call never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
