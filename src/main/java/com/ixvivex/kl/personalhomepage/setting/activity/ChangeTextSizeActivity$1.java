/*
 * Handles clicks on the dialog's cancel button by passing them through the project's click aspect.
 * onClick builds a join point from the static part set up once in the static initializer. It packs
 * the listener, the view and that join point into a closure and hands the closure to the aspect's
 * around advice. The closure then calls onClick_aroundBody0, which dismisses the activity's
 * dialog.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChangeTextSizeActivity$1 implements View.OnClickListener {

    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    /**
     * niftyDialog on this activity must be set before a click, because the body dismisses it
     * without a null check.
     */
    final ChangeTextSizeActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ChangeTextSizeActivity.java", ChangeTextSizeActivity$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.ChangeTextSizeActivity$1", "android.view.View", "arg0",
                        "", "void"), 269);
    }

    ChangeTextSizeActivity$1(final ChangeTextSizeActivity activity) {
        this.activity = activity;
    }

    // Cancel button: just closes the dialog.
    static final void onClick_aroundBody0(ChangeTextSizeActivity$1 listener, View view, JoinPoint point) {
        listener.activity.niftyDialog.dismiss();
    }

    // Hands the click to the click aspect, which runs the body above.
    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, point};
            manager.methodAroundClick(new ChangeTextSizeActivity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // rethrow$ uses an unchecked generic cast so a checked Throwable from the aspect
            // leaves onClick unwrapped.
            throw rethrow$(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
