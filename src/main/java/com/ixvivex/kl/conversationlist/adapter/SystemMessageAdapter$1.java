/*
 * Handles clicks on a system message row's state button by sending each click through AspectJ
 * around advice first. onClick builds a join point, wraps its own body in a closure and hands it
 * to AspectViewClickManager. If the advice runs the closure, onClick_aroundBody0 passes the bound
 * message to the adapter's OnBtnClikListener. The listener holds the adapter and the message it
 * was created for.
 */
package com.ixvivex.kl.conversationlist.adapter;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import ixvivex.com.kimsdk.external.personnel.SystemMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SystemMessageAdapter$1 implements View.OnClickListener {
    /**
     * Static description of the onClick execution join point, built once by the static
     * initializer.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final SystemMessageAdapter adapter;
    final SystemMessage systemMessage;

    static {
        ajc$preClinit();
    }

    SystemMessageAdapter$1(SystemMessageAdapter adapter, SystemMessage systemMessage) {
        this.adapter = adapter;
        this.systemMessage = systemMessage;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("SystemMessageAdapter.java", SystemMessageAdapter$1.class);
        ajc$tjp_0 = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.adapter.SystemMessageAdapter$1", "android.view.View", "v", "", "void"), 122);
    }

    static final void onClick_aroundBody0(SystemMessageAdapter$1 listener, View view, JoinPoint joinPoint) {
        // The adapter's listener must be set before a click gets through to this body, since it is
        // called without a null check.
        listener.adapter.onBtnClikListener.onClick(listener.systemMessage);
    }

    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The advice decides whether and when the real body runs.
            manager.methodAroundClick(new SystemMessageAdapter$1$AjcClosure1(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared) {
            // Any throwable from the advice, checked or not, is passed on unchanged through
            // rethrow.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
