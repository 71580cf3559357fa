/*
 * Routes a cancel-button click through AspectViewClickManager before the dialog closes. onClick
 * packs the listener, the view and an AspectJ join point into a DismissDialogClickListenerClosure
 * and hands it to the manager's around advice. When the advice proceeds, onClickAroundBody0
 * dismisses the dialog, but only if it is still showing. The join-point description is built once
 * when the class loads and is shared by every instance.
 */
package com.ixvivex.kl.contactlist;

import android.app.Dialog;
import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DismissDialogClickListener implements View.OnClickListener {
    final JoinGroupHelper joinGroupHelper;
    final Dialog dialog;

    DismissDialogClickListener(JoinGroupHelper joinGroupHelper, Dialog dialog) {
        this.joinGroupHelper = joinGroupHelper;
        this.dialog = dialog;
    }

    // 点击经 AspectViewClickManager 环绕处理后再执行 onClickAroundBody0
    @Override
    public void onClick(View arg0) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, arg0);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The slot order here (listener, view, join point) must match the casts in
            // DismissDialogClickListenerClosure.run.
            Object[] state = {this, arg0, joinPoint};
            manager.methodAroundClick(new DismissDialogClickListenerClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow never returns normally; its RuntimeException return type only lets this line
            // be written as a throw statement.
            throw rethrow(throwable);
        }
    }

    static final void onClickAroundBody0(DismissDialogClickListener listener, View view, JoinPoint joinPoint) {
        if (listener.dialog.isShowing())
            listener.dialog.dismiss();
    }

    /**
     * This field is declared above the static block, so its null initializer runs first and
     * initJoinPoints then assigns it. If the two were swapped, the null would overwrite the built
     * value.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("JoinGroupHelper.java", DismissDialogClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.JoinGroupHelper$11", "android.view.View", "arg0", "", "void"), 323);
    }

    // 将受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
