/*
 * Closes the exit dialog that SettingsActivity shows when the user picks cancel. onClick does not
 * dismiss the dialog itself. It builds a join point for its own execution and wraps the listener,
 * view and join point in a CancelClickListenerClosure. It then hands that closure to
 * AspectViewClickManager's around-click handler, and the closure's run method is the only path
 * back into onClickBody.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 取消
 **/
class CancelClickListener implements View.OnClickListener {

    /**
     * Built once in the static block, so each click only creates a per-call join point from this
     * shared description.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("CancelClickListener.java", CancelClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ixvivex.kl.personalhomepage.setting.activity.CancelClickListener", "android.view.View", "view", "",
                        "void"), 172);
    }

    final SettingsActivity activity;

    CancelClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    static final void onClickBody(CancelClickListener listener, View view, JoinPoint joinPoint) {
        // Depends on the dialog having been shown first, because dialogBuilder is assigned only in
        // dialogShowForExit.
        listener.activity.dialogBuilder.dismiss();
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            // The array order (listener, view, join point) must match the casts in
            // CancelClickListenerClosure.run.
            manager.methodAroundClick(new CancelClickListenerClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Casting to the inferred type parameter lets a checked throwable leave onClick unwrapped; the
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
