/*
 * Each click builds a join point for its path and hands a closure to AspectViewClickManager, which
 * may run the body. On the AllGroupsActivity path, onConfirm starts checkGroupMemberAndDoNext with
 * the stored owner flag, group number and name, then dismisses the dialog. On the
 * GroupDetailActivity path, onClickBody closes the dialog and sends an apply message with the
 * typed or the default reason. A non-null detailActivity picks the path, and each constructor sets
 * the other path's fields to null or false.
 */
package com.ixvivex.kl.contactlist.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Confirm button of the quit/dissolve dialog (AllGroupsActivity) or of the join-reason dialog
 * (GroupDetailActivity). Holds the values given when the dialog was shown and sends the click
 * through the click aspect; the constructor used picks the join point and the closure.
 */
class ConfirmClickListener implements View.OnClickListener {
    /**
     * Static part for the AllGroupsActivity path, paired with ConfirmClickClosure in onClick.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;
    // Join point of the reason dialog's confirm button, handed to the click aspect
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final AllGroupsActivity activity;
    final boolean isOwner;
    final String chatGroupNo;
    final String chatGroupName;
    final NiftyDialogBuilder dialogBuilder;

    final GroupDetailActivity detailActivity;
    final Dialog dialog;
    final EditText reasonEdit;
    final String defaultReason;
    final List members;

    static {
        // Runs once per class load and builds both static parts; the second comes from
        // initJoinPoints.
        Factory factory = new Factory("AllGroupsActivity.java", ConfirmClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.AllGroupsActivity$4",
                        "android.view.View", "v", "", "void"), 327);
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("GroupDetailActivity.java", ConfirmClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.GroupDetailActivity$16", "android.view.View", "arg0", "", "void"), 418);
    }

    /**
     * Stores the values from showQuitOrDismissGroupDialog, so the action always uses the group
     * that was on screen when the dialog opened.
     */
    ConfirmClickListener(AllGroupsActivity activity, boolean isOwner, String chatGroupNo, String chatGroupName, NiftyDialogBuilder dialogBuilder) {
        this.activity = activity;
        this.isOwner = isOwner;
        this.chatGroupNo = chatGroupNo;
        this.chatGroupName = chatGroupName;
        this.dialogBuilder = dialogBuilder;
        this.detailActivity = null;
        this.dialog = null;
        this.reasonEdit = null;
        this.defaultReason = null;
        this.members = null;
    }

    /**
     * A non-null activity selects the onClickBody path. A null one would send clicks to onConfirm,
     * where activity and dialogBuilder are null.
     */
    ConfirmClickListener(GroupDetailActivity activity, Dialog dialog, EditText reasonEdit, String defaultReason, List members) {
        this.activity = null;
        this.isOwner = false;
        this.chatGroupNo = null;
        this.chatGroupName = null;
        this.dialogBuilder = null;
        this.detailActivity = activity;
        this.dialog = dialog;
        this.reasonEdit = reasonEdit;
        this.defaultReason = defaultReason;
        this.members = members;
    }

    /**
     * Called from ConfirmClickClosure.run. The member check only starts here and finishes later,
     * so the dialog closes before the quit or dissolve result arrives. It also closes when the
     * network check fails.
     */
    static final void onConfirm(ConfirmClickListener listener, View v, JoinPoint joinPoint) {
        listener.activity.checkGroupMemberAndDoNext(listener.isOwner, listener.chatGroupNo, listener.chatGroupName);
        listener.dialogBuilder.dismiss();
    }

    /**
     * Reached through the closure built in the detail branch of onClick. The dialog closes before
     * the message is sent.
     */
    static final void onClickBody(ConfirmClickListener listener, View arg0, JoinPoint joinPoint) {
        if (listener.dialog.isShowing()) {
            listener.dialog.dismiss();
        }

        String reasonText = listener.reasonEdit.getText().toString();
        // TextUtils.isEmpty is true only for null or "", so an empty field sends defaultReason,
        // while a field holding only spaces sends those spaces as the reason.
        String reason = TextUtils.isEmpty(reasonText) ? listener.defaultReason : reasonText;
        // members is passed along exactly as given to the constructor.
        listener.detailActivity.sendApplyMessage(listener.members, reason);
    }

    @Override
    public void onClick(View v) {
        // detailActivity alone decides which join point and closure are used.
        if (detailActivity != null) {
            try {
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                AspectViewClickManager.aspectOf().methodAroundClick(new ConfirmClickListenerAjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
            } catch (Throwable thrown) {
                // Rethrows whatever the aspect threw, without wrapping it.
                throw sneakyThrow(thrown);
            }
            return;
        }
        try {
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
            AspectViewClickManager.aspectOf().methodAroundClick(new ConfirmClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast is erased, so the throwable passes through unchanged. The return type lets callers
     * write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
