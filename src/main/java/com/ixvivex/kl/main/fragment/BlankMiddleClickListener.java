/*
 * Handles clicks on HealthyFragment's blank-middle view. onClick does not act on the click itself.
 * It builds a join point from the shared static part, packs itself, the view and that join point
 * into a BlankMiddleClickClosure, and passes it to AspectViewClickManager's around handler, which
 * reaches onClickBody through the closure. The static part is created once by the class
 * initializer, so all clicks reuse it. onClickBody picks its action from the fragment's isBody
 * flag.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import com.ixvivex.kimui.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.log.LogManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class BlankMiddleClickListener implements View.OnClickListener {

    /**
     * Shared by every instance and set by the static initializer before the first onClick can run.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("HealthyFragment.java", BlankMiddleClickListener.class);

        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.main.fragment.HealthyFragment$1", "android.view.View", "view", "", "void"), 204);
    }

    final HealthyFragment healthyFragment;

    BlankMiddleClickListener(HealthyFragment healthyFragment) {
        this.healthyFragment = healthyFragment;
    }

    static final void onClickBody(BlankMiddleClickListener blankMiddleClickListener, View view, JoinPoint joinPoint) {
        if (view.getId() == R.id.tv_blank_middle) {
            // Without a body profile, the click starts the shoe QR-code flow. Otherwise isRegister
            // is set to true before the body popup is opened.
            if (!blankMiddleClickListener.healthyFragment.isBody) {
                LogManager.healthyLog().file("healthShoesQrCode()-----blank");
                blankMiddleClickListener.healthyFragment.healthShoesQrCode();
            } else {
                blankMiddleClickListener.healthyFragment.isRegister = true;
                blankMiddleClickListener.healthyFragment.showPopupHealthBody();
            }
        }

    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            manager.methodAroundClick(new BlankMiddleClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable e) {
            // rethrow lets a checked Throwable from the advice leave onClick, which declares none,
            // without wrapping it.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
