/*
 * Handles the confirm button of the delete-friend dialog. onClick packs itself, the view and a
 * fresh join point into a ConfirmDeleteClickClosure for AspectViewClickManager's around advice,
 * which may call handleClick through it. handleClick starts the friend deletion on the activity,
 * then closes the dialog and clears dialogBuilder.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ConfirmDeleteClickListener implements View.OnClickListener {
    final MoreInfoActivity activity;

    ConfirmDeleteClickListener(MoreInfoActivity activity) {
         this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            AspectViewClickManager.aspectOf().methodAroundClick(new ConfirmDeleteClickClosure(new Object[] {this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the advice pass through unchanged, since onClick cannot
            // declare them.
            throw rethrow(throwable);
        }
    }

    /**
     * aop
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        // Sets clickJoinPoint once at class load, before any click can use it.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MoreInfoActivity.java", ConfirmDeleteClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.MoreInfoActivity$9", "android.view.View", "v", "", "void"), 383);
    }

    static final void handleClick(ConfirmDeleteClickListener confirmDeleteClickListener, View v, JoinPoint joinPoint) {
        // Deletion starts first, using the IM user number of the activity's user; the dialog is
        // then dismissed and the field nulled so onStop finds nothing left to close.
        confirmDeleteClickListener.activity.deleteFriend(confirmDeleteClickListener.activity.user.getImUserNo());
        confirmDeleteClickListener.activity.dialogBuilder.dismiss();
        confirmDeleteClickListener.activity.dialogBuilder = null;
    }

    /**
     * 不经声明地重新抛出任意异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
