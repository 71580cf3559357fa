/*
 * Closes the device-name edit popup when its dismiss view is clicked. Like the fragment's other
 * click listeners, onClick builds a join point from a static part created once in the class
 * initializer. It then lets AspectViewClickManager's around handler reach onClickBody through an
 * EditNameDismissClosure.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class EditNameDismissListener implements View.OnClickListener {

    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("HealthyFragment.java", EditNameDismissListener.class);

        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.main.fragment.HealthyFragment$16", "android.view.View", "v", "", "void"), 1304);
    }

    final HealthyFragment healthyFragment;

    EditNameDismissListener(HealthyFragment healthyFragment) {
        this.healthyFragment = healthyFragment;
    }

    static final void onClickBody(EditNameDismissListener editNameDismissListener, View view, JoinPoint joinPoint) {
        // When the fragment holds no popup, the null check makes the click do nothing.
        if (editNameDismissListener.healthyFragment.popupWindowEditName != null) {
            editNameDismissListener.healthyFragment.popupWindowEditName.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            manager.methodAroundClick(new EditNameDismissClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable e) {
            // A checked Throwable from the advice is rethrown unchanged rather than wrapped,
            // because onClick can declare none.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
