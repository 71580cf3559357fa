/*
 * Handles clicks on the notice list's blank-page button by handing them to the click aspect's
 * around handler, which reaches onClickAroundBody through an EmptyPageClickListenerClosure holding
 * this listener, the clicked view and a join point. The static join-point part is built once in
 * the static initializer, before any click can happen. The body either opens the add-notice screen
 * for editors or marks the owning activity for a full reload and fetches again.
 */
package com.ixvivex.kl.groupnotice.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class EmptyPageClickListener implements View.OnClickListener {
    /**
     * Set once by initJoinPoint in the static initializer; makeJP in onClick reads it on every
     * click.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;
    /**
     * Owning activity; onClickAroundBody reads and writes its package-private flags, list view and
     * methods directly.
     */
    final GroupNoticeActivity activity;
    EmptyPageClickListener(GroupNoticeActivity groupNoticeActivity) {
        activity = groupNoticeActivity;
    }

    @Override
    public void onClick(View v) {
        // The click goes through the click aspect, which runs onClickAroundBody via the closure
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // Order matters: EmptyPageClickListenerClosure.run reads index 0 as the listener, 1 as
            // the view and 2 as the join point.
            Object[] state = {this, v, joinPoint};
            manager.methodAroundClick(new EmptyPageClickListenerClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow lets any Throwable from the aspect escape onClick unchanged, without
            // wrapping; its return type only lets this be written as a throw statement.
            throw rethrow(throwable);
        }
    }

    static final void onClickAroundBody(EmptyPageClickListener listener, final View view, final JoinPoint joinPoint) {
        // isEdit is true only for group masters and managers, so only they get the add screen from
        // the empty page.
        if (listener.activity.isEdit) {
            listener.activity.addNotice();
        } else {
            // Both flags are read by getData's success handler: isRefresh drops maxId and clears
            // the list, isEmptyPage adds a toast; that handler resets both.
            listener.activity.isRefresh = true;
            listener.activity.isEmptyPage = true;
            listener.activity.rvNotice.scrollToPosition(0);
            listener.activity.getData();
        }

    }

    /**
     * The unchecked cast to the generic T throws the original Throwable as is, so checked
     * exceptions need no declaration or wrapping.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("GroupNoticeActivity.java", EmptyPageClickListener.class);
        // Describes onClick(View) of this class as a method-execution join point returning void.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.groupnotice.activity.EmptyPageClickListener", "android.view.View", "v", "", "void"), 155);
    }

    static {
        initJoinPoint();
    }
}
