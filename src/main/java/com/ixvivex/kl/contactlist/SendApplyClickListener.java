/*
 * Handles the confirm button of the join-reason dialog. onClick wraps the listener, the view and
 * an AspectJ join point in a SendApplyClickListenerClosure and hands it to
 * AspectViewClickManager's around advice. When the advice proceeds, onClickAroundBody0 closes the
 * dialog and calls JoinGroupHelper.sendApplyMessage with the admin list and the chosen reason. The
 * join-point description is built once when the class loads and is shared by all instances.
 */
package com.ixvivex.kl.contactlist;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SendApplyClickListener implements View.OnClickListener {
    final JoinGroupHelper joinGroupHelper;
    final Dialog dialog;
    final EditText reasonEditText;
    /**
     * This is a raw List of the group admins; sendApplyMessage reads it as GroupMember entries.
     */
    final List members;
    final String defaultReason;

    SendApplyClickListener(JoinGroupHelper joinGroupHelper, Dialog dialog, EditText reasonEditText, String defaultReason, List members) {
        this.joinGroupHelper = joinGroupHelper;
        this.dialog = dialog;
        this.reasonEditText = reasonEditText;
        this.defaultReason = defaultReason;
        this.members = members;
    }

    // 点击经 AspectViewClickManager 环绕处理后再执行 onClickAroundBody0
    @Override
    public void onClick(View arg0) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, arg0);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // The slot order here (listener, view, join point) must match the casts in
            // SendApplyClickListenerClosure.run.
            Object[] state = {this, arg0, joinPoint};
            manager.methodAroundClick(new SendApplyClickListenerClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final void onClickAroundBody0(SendApplyClickListener listener, View view, JoinPoint joinPoint) {
        if (listener.dialog.isShowing())
            listener.dialog.dismiss();

        final String inputReason = listener.reasonEditText.getText().toString();
        final String realReason;
        // An empty field, for example after the user deletes the prefilled text, sends
        // defaultReason instead. Whitespace-only input is not empty for TextUtils.isEmpty and is
        // sent exactly as typed.
        if (TextUtils.isEmpty(inputReason))
            realReason = listener.defaultReason;
        else
            realReason = inputReason;
        listener.joinGroupHelper.sendApplyMessage(listener.members, realReason);
    }

    /**
     * This field is declared above the static block, so this null initializer runs before
     * initJoinPoints assigns the field. If the two were swapped, the null would overwrite the
     * built value.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("JoinGroupHelper.java", SendApplyClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.contactlist.JoinGroupHelper$12", "android.view.View", "arg0", "", "void"), 332);
    }

    // 将受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
