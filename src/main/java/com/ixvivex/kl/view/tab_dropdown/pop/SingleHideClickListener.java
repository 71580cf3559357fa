/*
 * Handles the shadow button of DropDownSingleView. onClick builds a JoinPoint and a
 * SingleHideClickListenerAjcClosure1 and passes them to AspectViewClickManager's
 * methodAroundClick. When the closure runs, onClick_aroundBody0 logs the click and calls the hide
 * callback given to the constructor.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.util.Log;
import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SingleHideClickListener implements View.OnClickListener {
    final DropDownSingleView owner;
    /**
     * The callback captured at construction, not the owner's field, is the one called on click.
     */
    final DropDownSingleView.OnHildListener onHildListener;

    SingleHideClickListener(DropDownSingleView owner, DropDownSingleView.OnHildListener onHildListener) {
        this.owner = owner;
        this.onHildListener = onHildListener;
    }

    /**
     * The captured hide callback must be non-null, or the call after the log throws.
     */
    static final void onClick_aroundBody0(SingleHideClickListener clickListener, View view, JoinPoint jp) {
        Log.d("onClick", "onClick");
        clickListener.onHildListener.hildDrow();
    }

    @Override
    public void onClick(View view) {
        try {
            // Uses clickJoinPoint, which the static block assigns when the class loads.
            JoinPoint joinPoint = Factory.makeJP(SingleHideClickListener.clickJoinPoint, this, this, view);
            AspectViewClickManager.aspectOf().methodAroundClick(new com.ixvivex.kl.view.tab_dropdown.pop.SingleHideClickListenerAjcClosure1(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow's unchecked generic cast lets any Throwable from the handler escape onClick
            // unchanged.
            throw rethrow(throwable);
        }
    }

    // 原样抛出异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        clickJoinPoint_preClinit();
    }

    private static void clickJoinPoint_preClinit() {
        Factory factory = new Factory("DropDownSingleView.java", SingleHideClickListener.class);
        // The signature describes a public void onClick taking one View named view, recorded
        // against DropDownSingleView.java.
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.view.tab_dropdown.pop.DropDownSingleView$1", "android.view.View", "view", "", "void"), 58);
    }
}
