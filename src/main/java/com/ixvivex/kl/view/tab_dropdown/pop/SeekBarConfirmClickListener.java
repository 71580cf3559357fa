/*
 * Handles the confirm button of DropDownSeekBarView. onClick builds a JoinPoint and a
 * SeekBarConfirmClickListenerAjcClosure1 and hands them to AspectViewClickManager's
 * methodAroundClick. When the closure runs, onClick_aroundBody0 copies the owner's current ages
 * into its model, resyncs the bar and calls the owner's hide callback.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SeekBarConfirmClickListener implements View.OnClickListener {
    final DropDownSeekBarView owner;

    SeekBarConfirmClickListener(DropDownSeekBarView owner) {
        this.owner = owner;
    }

    /**
     * Reads the owner's fields directly and does not call the select callback. The owner's
     * mOnHildListener must be non-null.
     */
    static final void onClick_aroundBody0(SeekBarConfirmClickListener clickListener, View view, JoinPoint jp) {
        clickListener.owner.screenModel.setMaxAge(clickListener.owner.maxAge);
        clickListener.owner.screenModel.setMinAge(clickListener.owner.minAge);
        clickListener.owner.setSeekBarData();
        clickListener.owner.mOnHildListener.hildDrow();
    }

    @Override
    public void onClick(View view) {
        try {
            // Relies on clickJoinPoint having been built by the static initializer when the class
            // loaded.
            JoinPoint joinPoint = Factory.makeJP(SeekBarConfirmClickListener.clickJoinPoint, this, this, view);
            AspectViewClickManager.aspectOf().methodAroundClick(new com.ixvivex.kl.view.tab_dropdown.pop.SeekBarConfirmClickListenerAjcClosure1(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // The unchecked cast to T inside rethrow lets any Throwable from the around handler,
            // checked or not, leave onClick unwrapped.
            throw rethrow(throwable);
        }
    }

    // 原样抛出异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Built once per class in the static block below and shared by every click.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        clickJoinPoint_preClinit();
    }

    private static void clickJoinPoint_preClinit() {
        Factory factory = new Factory("DropDownSeekBarView.java", SeekBarConfirmClickListener.class);
        // Describes the intercepted method as a public void onClick taking one View named view.
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.view.tab_dropdown.pop.DropDownSeekBarView$2", "android.view.View", "view", "", "void"), 95);
    }
}
