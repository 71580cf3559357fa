/*
 * Closes the fragment's body popup when its dismiss view is clicked. onClick creates a join point
 * from the static part built once by the class initializer. It then passes a
 * PopupBodyDismissClosure holding itself, the view and that join point to AspectViewClickManager's
 * around handler, which calls onClickBody when it proceeds.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PopupBodyDismissListener implements View.OnClickListener {

    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("HealthyFragment.java", PopupBodyDismissListener.class);

        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.main.fragment.HealthyFragment$14", "android.view.View", "v", "", "void"), 1265);
    }

    final HealthyFragment healthyFragment;

    PopupBodyDismissListener(HealthyFragment healthyFragment) {
        this.healthyFragment = healthyFragment;
    }

    static final void onClickBody(PopupBodyDismissListener popupBodyDismissListener, View view, JoinPoint joinPoint) {
        // When no body popup is held, the click does nothing.
        if(popupBodyDismissListener.healthyFragment.popupWindowBody != null) {
            popupBodyDismissListener.healthyFragment.popupWindowBody.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            manager.methodAroundClick(new PopupBodyDismissClosure(args).linkClosureAndJoinPoint(69648));
        }
        catch (Throwable th) {
            // The caught Throwable is thrown again as it is, because onClick declares no checked
            // exceptions.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
