package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Cancel button of the quit/dissolve dialog. It only closes the dialog, sent through the click
 * aspect like the other clicks.
 */
class CancelClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickStaticPart = null;
    final AllGroupsActivity activity;
    final NiftyDialogBuilder dialogBuilder;

    static {
        // Join-point data for onClick, built once for the class.
        Factory factory = new Factory("AllGroupsActivity.java", CancelClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.AllGroupsActivity$5",
                        "android.view.View", "v", "", "void"), 316);
    }

    CancelClickListener(AllGroupsActivity activity, NiftyDialogBuilder dialogBuilder) {
        this.activity = activity;
        this.dialogBuilder = dialogBuilder;
    }

    static final void onCancel(CancelClickListener listener, View v, JoinPoint joinPoint) {
        // Nothing is sent or changed. The group stays as it was.
        listener.dialogBuilder.dismiss();
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
            // The aspect runs onCancel through CancelClickClosure and may choose not to.
            AspectViewClickManager.aspectOf().methodAroundClick(new CancelClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Rethrows what the aspect throws, without wrapping it.
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
