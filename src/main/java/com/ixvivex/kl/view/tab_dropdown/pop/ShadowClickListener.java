/*
 * Routes clicks on the two-level panel's bottom area through AspectViewClickManager. onClick
 * builds an AspectJ join point, packs listener, view and join point into a ShadowClickClosure, and
 * passes it to methodAroundClick. The actual work is in onClickBody, reached only through that
 * closure's run.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ShadowClickListener implements View.OnClickListener {
    /**
     * Created once by the static initializer and shared by all instances.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;

    final DropDownDoubleView owner;

    final DropDownDoubleView.OnShadowAreaListener shadowAreaListener;

    static {
        initStaticParts();
    }

    ShadowClickListener(DropDownDoubleView owner, DropDownDoubleView.OnShadowAreaListener shadowAreaListener) {
        this.owner = owner;
        this.shadowAreaListener = shadowAreaListener;
    }

    //恢复上一次的选中状态，再通知底部阴影区域被点击
    static final void onClickBody(ShadowClickListener listener, View view, JoinPoint joinPoint) {
        // The rollback comes first, so the lists already show the committed selection when the
        // callback runs; the callback object must be non-null.
        listener.owner.setmSelected();
        listener.shadowAreaListener.shadowClick();
    }

    //点击事件交由切面管理器处理
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, view, joinPoint};
            manager.methodAroundClick(new ShadowClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static void initStaticParts() {
        Factory factory = new Factory("DropDownDoubleView.java", ShadowClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.view.tab_dropdown.pop.DropDownDoubleView$3", "android.view.View", "view", "", "void"), 109);
    }

    /**
     * Rethrows any Throwable as it is. With T inferred as unchecked, checked exceptions escape
     * onClick without a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
