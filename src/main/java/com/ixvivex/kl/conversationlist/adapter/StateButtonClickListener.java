/*
 * Sends a row's state-button press through AspectViewClickManager, for agree and ignore style
 * actions. onClick wraps itself, the view and a join point in a StateButtonClickAjcClosure and
 * passes it to methodAroundClick. The body run from there hands the bound SystemMessage to the
 * adapter's listener. Unlike the item listener, it keeps the message object captured at bind time
 * rather than a position.
 */
package com.ixvivex.kl.conversationlist.adapter;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class StateButtonClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final SystemMessage systemMessage;
    final SystemMessageQuickAdapter adapter;

    StateButtonClickListener(SystemMessageQuickAdapter adapter, SystemMessage systemMessage) {
        this.adapter = adapter;
        this.systemMessage = systemMessage;
    }

    /**
     * StateButton点击监听器 一般都是同意，忽略等
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, point};
            // The Object[] order must match the casts in StateButtonClickAjcClosure.run: listener,
            // view, join point.
            manager.methodAroundClick(new StateButtonClickAjcClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static void initJoinPoints() {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("SystemMessageQuickAdapter.java", StateButtonClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.adapter.SystemMessageQuickAdapter$1", "android.view.View", "v", "", "void"), 126);
    }

    static final void onClick_aroundBody0(StateButtonClickListener listener, View v, JoinPoint point) {
        // The message bound when the row was drawn is passed on; each rebind installs a new
        // listener carrying the new row's message.
        listener.adapter.onBtnClikListener.onClick(listener.systemMessage);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets any throwable, checked or not, leave unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    static {
        initJoinPoints();
    }
}
