/*
 * Handles the shadow area of DropDownSeekBarView. onClick wraps the click in a JoinPoint and a
 * SeekBarHideClickListenerAjcClosure1 and passes them to AspectViewClickManager's
 * methodAroundClick. When the closure runs, onClick_aroundBody0 stores the owner's current ages in
 * its model, pushes them back to the bar as percentages and calls the hide callback, so dismissing
 * keeps the dragged range.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SeekBarHideClickListener implements View.OnClickListener {
    final DropDownSeekBarView owner;


    SeekBarHideClickListener(DropDownSeekBarView owner) {
        this.owner = owner;
    }

    /**
     * Uses the owner's package-private maxAge, minAge, screenModel and mOnHildListener. The hide
     * callback must be non-null or this throws.
     */
    static final void onClick_aroundBody0(SeekBarHideClickListener clickListener, View view, JoinPoint jp) {
        clickListener.owner.screenModel.setMaxAge(clickListener.owner.maxAge);
        clickListener.owner.screenModel.setMinAge(clickListener.owner.minAge);
        clickListener.owner.setSeekBarData();
        clickListener.owner.mOnHildListener.hildDrow();
    }

    @Override
    public void onClick(View view) {
        try {
            // clickJoinPoint is set in the static initializer, so it exists before any instance
            // can receive a click.
            JoinPoint joinPoint = Factory.makeJP(SeekBarHideClickListener.clickJoinPoint, this, this, view);
            AspectViewClickManager.aspectOf().methodAroundClick(new com.ixvivex.kl.view.tab_dropdown.pop.SeekBarHideClickListenerAjcClosure1(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // The generic rethrow lets a checked Throwable pass through without being wrapped in a
            // RuntimeException.
            throw rethrow(throwable);
        }
    }

    // 原样抛出异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Shared static metadata for every instance, assigned once by clickJoinPoint_preClinit.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        clickJoinPoint_preClinit();
    }

    private static void clickJoinPoint_preClinit() {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("DropDownSeekBarView.java", SeekBarHideClickListener.class);
        // The signature names a public void onClick with a single View parameter called view.
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.view.tab_dropdown.pop.DropDownSeekBarView$1", "android.view.View", "view", "", "void"), 83);
    }
}
