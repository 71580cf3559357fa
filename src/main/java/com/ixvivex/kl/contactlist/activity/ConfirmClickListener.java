package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Confirm button of the quit/dissolve dialog. Holds the values given when the dialog was shown and
 * sends the click through the click aspect.
 */
class ConfirmClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickStaticPart = null;
    final AllGroupsActivity activity;
    final boolean isOwner;
    final String chatGroupNo;
    final String chatGroupName;
    final NiftyDialogBuilder dialogBuilder;

    static {
        // Join-point data for onClick, built once for the class.
        Factory factory = new Factory("AllGroupsActivity.java", ConfirmClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.AllGroupsActivity$4",
                        "android.view.View", "v", "", "void"), 327);
    }

    ConfirmClickListener(AllGroupsActivity activity, boolean isOwner, String chatGroupNo, String chatGroupName, NiftyDialogBuilder dialogBuilder) {
        this.activity = activity;
        this.isOwner = isOwner;
        this.chatGroupNo = chatGroupNo;
        this.chatGroupName = chatGroupName;
        this.dialogBuilder = dialogBuilder;
    }

    /**
     * The member check starts before the dialog closes. The dialog closes even when the network
     * check stops the action.
     */
    static final void onConfirm(ConfirmClickListener listener, View v, JoinPoint joinPoint) {
        listener.activity.checkGroupMemberAndDoNext(listener.isOwner, listener.chatGroupNo, listener.chatGroupName);
        listener.dialogBuilder.dismiss();
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
            // The aspect runs onConfirm through ConfirmClickClosure and may choose not to.
            AspectViewClickManager.aspectOf().methodAroundClick(new ConfirmClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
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
