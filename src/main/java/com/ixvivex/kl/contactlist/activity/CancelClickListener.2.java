package com.ixvivex.kl.contactlist.activity;

import android.app.Dialog;
import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for the reason dialog's cancel button. Like the other listeners, it is routed
 * through AspectViewClickManager's around advice.
 */
@SuppressWarnings("Duplicates")
class CancelClickListener implements View.OnClickListener {
    /* 取消按钮点击事件 */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    final GroupDetailActivity activity;
    final Dialog dialog;

    static {
        initJoinPoints();
    }

    /**
     * The static part is built once when the class loads and is shared by every click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("GroupDetailActivity.java", CancelClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.GroupDetailActivity$15", "android.view.View", "arg0", "", "void"), 409);
    }

    CancelClickListener(GroupDetailActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Cancelling only closes the dialog, and no apply message is sent. The isShowing check skips
     * dismissing a dialog that is already closed.
     */
    static final void onClickBody(CancelClickListener listener, View arg0, JoinPoint joinPoint) {
        if (listener.dialog.isShowing()) {
            listener.dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager.aspectOf().methodAroundClick(new CancelClickListenerAjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any throwable from the aspect, checked ones included, is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
