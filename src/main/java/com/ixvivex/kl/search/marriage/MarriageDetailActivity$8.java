/*
 * Handles the confirm button of the activity's delete confirmation dialog. onClick wraps this
 * listener, the view and a new join point in a closure for
 * AspectViewClickManager.methodAroundClick. When run, onClick_aroundBody0 closes the dialog and
 * starts the delete request.
 */
package com.ixvivex.kl.search.marriage;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MarriageDetailActivity$8 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final MarriageDetailActivity activity;

    static {
        // ajc$tjp_0 has to be filled before any onClick reads it to build a join point.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("MarriageDetailActivity.java", MarriageDetailActivity$8.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.search.marriage.MarriageDetailActivity$8",
                        "android.view.View", "arg0", "", "void"), 385);
    }

    MarriageDetailActivity$8(MarriageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, view, joinPoint};
            manager.methodAroundClick(new MarriageDetailActivity$8$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Rethrows any throwable from the click manager unchanged.
            throw sneakyThrow(throwable);
        }
    }

    static final void onClick_aroundBody0(MarriageDetailActivity$8 ajc$this, final View view, JoinPoint joinPoint) {
        // Dismissing first closes the dialog at once. postMatedelete only starts an asynchronous
        // request, and its callbacks update the page later.
        ajc$this.activity.dialogBuilder.dismiss();
        ajc$this.activity.postMatedelete();
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
