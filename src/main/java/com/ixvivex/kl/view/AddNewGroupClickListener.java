/*
 * Handles the two buttons of AddNewGroupDialog: cancel dismisses it, and confirm checks the typed
 * group name before dismissing the dialog and passing the name to its listener. The name is
 * rejected if it is empty or matches one of the dialog's existing groups. onClick does not run
 * this logic itself. It builds an AspectJ join point and hands AspectViewClickManager's
 * around-click advice an AddNewGroupClickListenerAjcClosure1 holding (this, view, joinPoint), and
 * that closure calls onClickBody. The listener reads the dialog's package-private fields, so
 * clicks must come after AddNewGroupDialog.onCreate has set mEdtGroupName.
 */
package com.ixvivex.kl.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import ixvivex.com.kimsdk.external.personnel.FriendGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class AddNewGroupClickListener implements View.OnClickListener {
    final AddNewGroupDialog dialog;
    /**
     * Static description of onClick's execution, built once in the class initializer and reused
     * for each click's join point.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("AddNewGroupDialog.java", AddNewGroupClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.view.AddNewGroupDialog$1", "android.view.View", "v", "", "void"), 77);
    }
    AddNewGroupClickListener(AddNewGroupDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Performs the actual click handling. A rejected name clears the field and shows a red hint,
     * and the dialog stays open.
     */
    static final void onClickBody(final AddNewGroupClickListener addNewGroupClickListener, final View v, JoinPoint joinPoint) {
        if (v.getId() == R.id.cancelTv) {
            addNewGroupClickListener.dialog.dismiss();
        }

        if (v.getId() == R.id.ensureTv) {
            // Whitespace-only input counts as empty; for example "   " trims to "" and is
            // rejected.
            if (TextUtils.isEmpty(addNewGroupClickListener.dialog.mEdtGroupName.getText().toString().trim())) {
                addNewGroupClickListener.dialog.mEdtGroupName.setText("");
                addNewGroupClickListener.dialog.mEdtGroupName.setHint(R.string.fenzu_no_name);
                addNewGroupClickListener.dialog.mEdtGroupName.setHintTextColor(Color.RED);
                return;
            }

            if (null != addNewGroupClickListener.dialog.groupList) {
                for (FriendGroup friendGroup : addNewGroupClickListener.dialog.groupList) {
                    String groupName = friendGroup.getFriendGroupName();
                    // A null group name compares as "", and both sides are trimmed, so " Work "
                    // matches an existing "Work".
                    groupName = groupName == null? "" : groupName;
                    if (addNewGroupClickListener.dialog.mEdtGroupName.getText().toString().trim().equals(groupName.trim())) {
                        addNewGroupClickListener.dialog.mEdtGroupName.setText("");
                        addNewGroupClickListener.dialog.mEdtGroupName.setHint(R.string.fenzu_no_repeat);
                        addNewGroupClickListener.dialog.mEdtGroupName.setHintTextColor(Color.RED);
                        return;
                    }
                }
            }
            // The dialog is dismissed before the callback runs, and the callback receives the raw
            // text, not the trimmed form used for validation.
            addNewGroupClickListener.dialog.dismiss();
            if (addNewGroupClickListener.dialog.mAddNewGroupListener != null) {
                addNewGroupClickListener.dialog.mAddNewGroupListener.addNewGroup(addNewGroupClickListener.dialog.mEdtGroupName.getText().toString());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Any throwable from the advice or the body, checked or unchecked, is rethrown unchanged
        // through sneakyThrow.
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            manager.methodAroundClick(new AddNewGroupClickListenerAjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Type erasure lets a checked Throwable be thrown without a throws clause on onClick. The
     * RuntimeException return type only exists so callers can write "throw sneakyThrow(e)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
