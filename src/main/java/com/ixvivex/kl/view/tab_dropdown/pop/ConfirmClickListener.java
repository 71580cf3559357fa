/*
 * Handles the filter panel's confirm button by routing each click through AspectViewClickManager.
 * onClick builds an AspectJ join point, packs listener, view and join point into a
 * ConfirmClickClosure, and passes it to methodAroundClick. The real work sits in onClickBody,
 * reached only through the closure's run, and it reports the owner's tab position and selected
 * filters.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ConfirmClickListener implements View.OnClickListener {

    /**
     * Built once in the static initializer and shared by every instance as the static description
     * of onClick.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;

    final DropDownFilterView owner;

    ConfirmClickListener(DropDownFilterView owner) {
        this.owner = owner;
    }

    /**
     * Reads the owner's package-private fields directly and does nothing when no listener is set.
     * It needs setData to have run first, because mAdapter is created there.
     */
    static final void onClickBody(ConfirmClickListener listener, View view, JoinPoint joinPoint) {
        if (listener.owner.mListener != null) {
            listener.owner.mListener.onSelected(listener.owner.mPosition,listener.owner.mAdapter.getSelectedFilters());
        }
    }

    static {
        initStaticParts();
    }

    //点击事件交由切面管理器处理
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, joinPoint};
            manager.methodAroundClick(new ConfirmClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static void initStaticParts() {
        Factory factory = new Factory("DropDownFilterView.java", ConfirmClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.view.tab_dropdown.pop.DropDownFilterView$1", "android.view.View", "v", "", "void"), 56);
    }

    /**
     * Rethrows any Throwable without wrapping. T is inferred as an unchecked type at the call
     * site, so checked exceptions need no throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
