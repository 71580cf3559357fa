/*
 * Handles clicks on the drop-down's shadow button by routing them through an AspectJ around advice
 * before the listener sees them. The static initializer builds one static join point describing
 * onClick, and each click then builds a per-call join point from it. The listener, view and join
 * point are packed into a DropDownThreeView$4$AjcClosure1 and handed to
 * AspectViewClickManager.methodAroundClick. The real work, calling shadowClick on the stored
 * OnShadowAreaListener, happens in onClickAroundBody when the advice proceeds that closure.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DropDownThreeView$4 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoints();
    }

    final DropDownThreeView dropDownView;
    final DropDownThreeView.OnShadowAreaListener listener;

    DropDownThreeView$4(DropDownThreeView dropDownView, DropDownThreeView.OnShadowAreaListener onShadowAreaListener) {
        this.dropDownView = dropDownView;
        listener = onShadowAreaListener;
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("DropDownThreeView.java", DropDownThreeView$4.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.view.tab_dropdown.pop.DropDownThreeView$4", "android.view.View", "view", "", "void"), 126);
    }

    /**
     * @aop
     */
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            manager.methodAroundClick(new DropDownThreeView$4$AjcClosure1(args).linkClosureAndJoinPoint(0x11010));
        } catch (Throwable thrown) {
            // Any throwable from the advice, checked or not, propagates unchanged, because
            // sneakyThrow rethrows it through an unchecked generic cast.
            throw sneakyThrow(thrown);
        }
    }

    final static void onClickAroundBody(DropDownThreeView$4 clickListener, View view, JoinPoint joinPoint) {
        clickListener.listener.shadowClick();
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
