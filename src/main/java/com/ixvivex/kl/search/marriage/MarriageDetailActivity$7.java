/*
 * Handles the cancel button of the activity's delete confirmation dialog. onClick wraps this
 * listener, the view and a new join point in a closure for
 * AspectViewClickManager.methodAroundClick. onClick_aroundBody0 only closes the dialog, so
 * cancelling leaves the post untouched.
 */
package com.ixvivex.kl.search.marriage;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MarriageDetailActivity$7 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final MarriageDetailActivity activity;

    static {
        // ajc$tjp_0 has to be filled before any onClick reads it to build a join point.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("MarriageDetailActivity.java", MarriageDetailActivity$7.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.search.marriage.MarriageDetailActivity$7",
                        "android.view.View", "arg0", "", "void"), 392);
    }

    MarriageDetailActivity$7(MarriageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, view, joinPoint};
            manager.methodAroundClick(new MarriageDetailActivity$7$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Rethrows any throwable from the click manager unchanged.
            throw sneakyThrow(throwable);
        }
    }

    static final void onClick_aroundBody0(MarriageDetailActivity$7 ajc$this, final View view, JoinPoint joinPoint) {
        // dialogBuilder is assigned in dialogShowMatedelete before this listener is attached to
        // the dialog, so by the time the button is clicked it holds that dialog. The view's id is
        // not checked.
        ajc$this.activity.dialogBuilder.dismiss();
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
