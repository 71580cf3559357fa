/*
 * Handles a tap on one extra-actions cell by passing it to AspectViewClickManager's around advice.
 * The real work in onClickAroundBody runs only when the advice runs MoreItemClickClosure. That
 * body then forwards the label resource id at the stored position to the layout's listener.
 */
package com.ixvivex.kimui.widget.input;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 扩展栏点击监听器
 */
class MoreItemClickListener implements View.OnClickListener {

    /**
     * Built once when the class loads and shared by every click; it describes the onClick
     * execution that the advice wraps.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final int position;
    final KChatMoreLayout layout;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("KChatMoreLayout.java", MoreItemClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.widget.input.KChatMoreLayout$MoreAdapter$1", "android.view.View", "v", "", "void"), 131);
    }

    MoreItemClickListener(KChatMoreLayout layout, int position) {
        this.layout = layout;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            // The listener, the view and the join point are packed in the order
            // MoreItemClickClosure.run unpacks them.
            AspectViewClickManager.aspectOf().methodAroundClick(new MoreItemClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Whatever the advice or the body throws, checked or not, leaves onClick unwrapped.
            throw rethrow(throwable);
        }
    }

    static final void onClickAroundBody(MoreItemClickListener target, View view, JoinPoint joinPoint) {
        // The listener and textIds are read at tap time, so changes made after binding take
        // effect.
        if (target.layout.moreItemListener != null) {
            target.layout.moreItemListener.onItemClick(target.layout.textIds[target.position]);
        }

    }

    /**
     * 原样抛出异常，不做包装
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(...), and the method
        // never returns.
        throw (T) thrown;
    }
}
