package com.ixvivex.kl.contactlist.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Confirm button of the reason dialog. It holds everything sendApplyMessage needs, captured when
 * addGroupReasonDialog built the dialog.
 */
@SuppressWarnings("Duplicates")
class ConfirmClickListener implements View.OnClickListener {
    // Join point of the confirm button's onClick, handed to the click aspect
    private static JoinPoint.StaticPart clickJoinPoint = null;

    final GroupDetailActivity activity;
    final Dialog dialog;
    final EditText reasonEdit;
    final String defaultReason;
    /**
     * The admin list from joinGroupAdmin, kept as a raw List and passed straight to
     * sendApplyMessage.
     */
    final List members;

    static {
        initJoinPoints();
    }

    /**
     * The static part is built once when the class loads and is shared by every click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("GroupDetailActivity.java", ConfirmClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.activity.GroupDetailActivity$16", "android.view.View", "arg0", "", "void"), 418);
    }

    ConfirmClickListener(GroupDetailActivity activity, Dialog dialog, EditText reasonEdit, String defaultReason, List members) {
        this.activity = activity;
        this.dialog = dialog;
        this.reasonEdit = reasonEdit;
        this.defaultReason = defaultReason;
        this.members = members;
    }

    /**
     * The dialog is closed before sending. An empty field falls back to defaultReason, while
     * whitespace-only text counts as non-empty and is sent as typed.
     */
    static final void onClickBody(ConfirmClickListener listener, View arg0, JoinPoint joinPoint) {
        if (listener.dialog.isShowing()) {
            listener.dialog.dismiss();
        }

        String reasonText = listener.reasonEdit.getText().toString();
        String reason = TextUtils.isEmpty(reasonText) ? listener.defaultReason : reasonText;
        listener.activity.sendApplyMessage(listener.members, reason);
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager.aspectOf().methodAroundClick(new ConfirmClickListenerAjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any throwable from the aspect, checked ones included, is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
