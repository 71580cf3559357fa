/*
 * Each click builds a join point from the static part for its path and hands a closure to
 * AspectViewClickManager, which may run the body. onCancel dismisses the NiftyDialogBuilder, while
 * onClickBody dismisses the Dialog only when it is showing. Both static parts are built once when
 * the class loads. The path depends only on whether detailActivity is null.
 */
package com.ixvivex.kl.contactlist.activity;

import android.app.Dialog;
import android.view.View;

import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Cancel button of the quit/dissolve dialog (AllGroupsActivity) or of the join-reason dialog
 * (GroupDetailActivity). It only closes the dialog, sent through the click aspect like the other
 * clicks; the constructor used picks the join point and the closure.
 */
class CancelClickListener implements View.OnClickListener {
    /**
     * Static part for the AllGroupsActivity path, paired with CancelClickClosure in onClick.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;
    /* 取消按钮点击事件 */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final AllGroupsActivity activity;
    final NiftyDialogBuilder dialogBuilder;

    final GroupDetailActivity detailActivity;
    final Dialog dialog;

    static {
        // The static block builds this part, then calls initJoinPoints, so both parts exist before
        // any instance is clicked.
        Factory factory = new Factory("AllGroupsActivity.java", CancelClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.AllGroupsActivity$5",
                        "android.view.View", "v", "", "void"), 316);
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("GroupDetailActivity.java", CancelClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.GroupDetailActivity$15", "android.view.View", "arg0", "", "void"), 409);
    }

    /**
     * Leaves detailActivity null, which sends clicks down the onCancel path.
     */
    CancelClickListener(AllGroupsActivity activity, NiftyDialogBuilder dialogBuilder) {
        this.activity = activity;
        this.dialogBuilder = dialogBuilder;
        this.detailActivity = null;
        this.dialog = null;
    }

    /**
     * A non-null activity selects the onClickBody path. A null one would send clicks to onCancel,
     * where dialogBuilder is null.
     */
    CancelClickListener(GroupDetailActivity activity, Dialog dialog) {
        this.activity = null;
        this.dialogBuilder = null;
        this.detailActivity = activity;
        this.dialog = dialog;
    }

    /**
     * Called from CancelClickClosure.run once the aspect lets the click proceed.
     */
    static final void onCancel(CancelClickListener listener, View v, JoinPoint joinPoint) {
        listener.dialogBuilder.dismiss();
    }

    /**
     * Reached through the closure built in the detail branch of onClick. The isShowing check skips
     * a dialog that is already closed.
     */
    static final void onClickBody(CancelClickListener listener, View arg0, JoinPoint joinPoint) {
        if (listener.dialog.isShowing()) {
            listener.dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the detail constructor sets detailActivity, so this check picks the join point and
        // closure to use.
        if (detailActivity != null) {
            try {
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                AspectViewClickManager.aspectOf().methodAroundClick(new CancelClickListenerAjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
            } catch (Throwable thrown) {
                // Rethrows whatever the aspect threw, without wrapping it.
                throw sneakyThrow(thrown);
            }
            return;
        }
        try {
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
            AspectViewClickManager.aspectOf().methodAroundClick(new CancelClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast is erased, so the throwable passes through unchecked and unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
