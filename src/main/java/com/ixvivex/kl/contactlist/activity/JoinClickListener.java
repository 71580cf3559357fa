/*
 * Handles the join button by running the click through AspectViewClickManager's around advice
 * instead of acting directly. onClick builds a join point from the static part made once in the
 * static initializer and wraps listener, view and join point in a JoinClickListenerAjcClosure1.
 * The advice decides whether to run the closure, which calls onClickBody; that method calls
 * joinGroup unless the activity is finishing.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressWarnings("Duplicates")
class JoinClickListener implements View.OnClickListener {
    // Join point of onClick, handed to the click aspect
    private static JoinPoint.StaticPart clickJoinPoint = null;

    /**
     * The activity whose joinGroup the click triggers.
     */
    final GroupDetailActivity activity;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("GroupDetailActivity.java", JoinClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.GroupDetailActivity$1", "android.view.View", "v", "", "void"), 106);
    }

    JoinClickListener(GroupDetailActivity activity) {this.activity = activity;}

    /**
     * Skips the join when the activity is already finishing, so no work starts on a closing
     * screen.
     */
    static final void onClickBody(JoinClickListener listener, View v, JoinPoint joinPoint) {
        if (listener.activity.isFinishing()) {
            return;
        }
        listener.activity.joinGroup();
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager.aspectOf().methodAroundClick(new JoinClickListenerAjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // onClick cannot declare Throwable, so anything thrown by the advice is rethrown
            // unchanged instead of wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any throwable, checked ones included, passes
        // through without a ClassCastException.
        throw (T) thrown;
    }
}
