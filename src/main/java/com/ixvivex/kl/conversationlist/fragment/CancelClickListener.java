/*
 * Handles the cancel button of the delete-friend dialog built by ChatSettingFragment.showDelInfo.
 * onClick builds a join point from the static part set up in the class initializer, packs this,
 * the view and the join point into a CancelClickClosure, and hands it to the
 * AspectViewClickManager aspect; performClick then closes the dialog. The order of the state array
 * must match the indexes that CancelClickClosure.run casts.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class CancelClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickJoinPoint = null;

    /**
     * Fragment whose dialog this listener closes; performClick reads and clears its dialogBuilder
     * field.
     */
    final ChatSettingFragment outer;

    static {
        initJoinPoints();
    }

    // Static join point describing onClick for the click aspect.
    private static void initJoinPoints() {
        Factory factory = new Factory("ChatSettingFragment.java", CancelClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.fragment.CancelClickListener",
                        "android.view.View", "v", "", "void"), 255);
    }

    CancelClickListener(ChatSettingFragment fragment) {
        this.outer = fragment;
    }

    static final void performClick(CancelClickListener listener, View v, JoinPoint joinPoint) {
        listener.outer.dialogBuilder.dismiss();
        // Clearing the field leaves dialogBuilder null, so onStop skips the dialog that is already
        // closed.
        listener.outer.dialogBuilder = null;
    }

    // Routes the click through the AspectViewClickManager aspect, which runs performClick.
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, joinPoint};
            manager.methodAroundClick(new CancelClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
