/*
 * Closes the result screen when its back view is tapped, but routes each click through an AspectJ
 * around-advice in AspectViewClickManager instead of calling finish directly. A static join-point
 * description is built once when the class loads. Each click wraps that description into a join
 * point and packs the listener, view and join point into an OnClickClosure. The closure goes to
 * the advice, which can proceed into onClickBody through it.
 */
package com.ixvivex.kl.qrcode;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class BackClickListener implements android.view.View.OnClickListener {
    /**
     * Shared by all instances and set only by initJoinPoints during class initialization, so it is
     * already filled when onClick runs.
     */
    private static JoinPoint.StaticPart joinPoint = null;
    final QRresultActivity resultActivity;

    static {
        BackClickListener.initJoinPoints();
    }

    BackClickListener(final QRresultActivity resultActivity) {
        this.resultActivity = resultActivity;
    }

    /**
     * The actual click action; the view and join point match the closure's argument layout but are
     * not used.
     */
    static final void onClickBody(final BackClickListener listener, final View v, final JoinPoint joinPoint) {
        listener.resultActivity.finish();
    }

    @Override
    public void onClick(final View view) {
        try {
            // the click runs through the click aspect, which then calls onClickBody
            JoinPoint point = Factory.makeJP(BackClickListener.joinPoint, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // This element order must match the casts in OnClickClosure.run: listener, then view,
            // then join point.
            Object[] state = {this, view, point};
            manager.methodAroundClick(new OnClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("QRresultActivity.java", BackClickListener.class);
        BackClickListener.joinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.qrcode.QRresultActivity$1", "android.view.View", "v", "", "void"), 41);
    }

    /**
     * Lets a checked Throwable escape onClick, which cannot declare it, through an unchecked
     * generic cast; the RuntimeException return type only lets the caller write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
}
