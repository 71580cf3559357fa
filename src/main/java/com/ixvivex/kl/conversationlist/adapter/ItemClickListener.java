/*
 * Sends a list row's click through the AspectViewClickManager aspect instead of handling it
 * directly. onClick builds a join point and packs itself and the view into an ItemClickAjcClosure.
 * It hands that closure to methodAroundClick, which may then call onClick_aroundBody0. That body
 * reports the holder's current adapter position to the adapter's listener. The static join-point
 * description is built once, when the class loads.
 */
package com.ixvivex.kl.conversationlist.adapter;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.quickadapter.BaseAdapterHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ItemClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final BaseAdapterHelper holder;
    final SystemMessageQuickAdapter adapter;

    ItemClickListener(SystemMessageQuickAdapter adapter, BaseAdapterHelper holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The array order must match the casts in ItemClickAjcClosure.run: listener, view,
            // join point.
            Object[] args = {this, v, point};
            manager.methodAroundClick(new ItemClickAjcClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow lets checked throwables from the advice leave unchanged and unwrapped, even
            // though onClick cannot declare them.
            throw rethrow(throwable);
        }
    }

    static final void onClick_aroundBody0(ItemClickListener listener, View v, JoinPoint point) {
        // The position is read at click time, not bind time, so a row that has moved reports where
        // it sits now.
        listener.adapter.onBtnClikListener.itemClick(v, listener.holder.getAdapterPosition());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("SystemMessageQuickAdapter.java", ItemClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.adapter.SystemMessageQuickAdapter$2", "android.view.View", "v", "", "void"), 133);
    }
}
