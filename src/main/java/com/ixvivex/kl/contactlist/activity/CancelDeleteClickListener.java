/*
 * Handles the cancel button of the delete-friend dialog. onClick packs itself, the view and a
 * fresh join point into a CancelDeleteClickClosure and hands it to AspectViewClickManager's around
 * advice, which may then call handleClick through the closure. handleClick dismisses the
 * activity's dialogBuilder and clears the field, so the click must only arrive while that dialog
 * is set.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class CancelDeleteClickListener implements View.OnClickListener {

    final MoreInfoActivity activity;

    CancelDeleteClickListener(MoreInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            AspectViewClickManager.aspectOf().methodAroundClick(new CancelDeleteClickClosure(new Object[] {this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow lets checked throwables from the advice leave onClick, which cannot declare
            // them; it always throws and never returns.
            throw rethrow(throwable);
        }
    }

    /**
     * aop
     */
     private static JoinPoint.StaticPart clickJoinPoint = null;

     static {
        // Runs once when the class loads, before any onClick, so clickJoinPoint is already set
        // when makeJP reads it.
        initJoinPoints();
     }

     private static void initJoinPoints() {
         Factory factory = new Factory("MoreInfoActivity.java", CancelDeleteClickListener.class);
         clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.MoreInfoActivity$10", "android.view.View", "v", "", "void"), 376);
     }

     static final void handleClick(CancelDeleteClickListener cancelDeleteClickListener, View v, JoinPoint joinPoint) {
        cancelDeleteClickListener.activity.dialogBuilder.dismiss();
        cancelDeleteClickListener.activity.dialogBuilder = null;
     }

    /**
     * 不经声明地重新抛出任意异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
