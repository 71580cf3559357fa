/*
 * Confirms the removal of one admin. The dialog's OK button gets an instance that holds the chosen
 * member, and a click reaches onClickBody only through AspectViewClickManager.methodAroundClick
 * and GroupSetAdminActivity$4$AjcClosure1. The body asks the activity to demote that member and
 * then closes the dialog.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import ixvivex.com.kimsdk.external.personnel.ChatGroupMemberBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GroupSetAdminActivity$4 implements View.OnClickListener {
    private static JoinPoint.StaticPart joinPointStaticPart = null;
    /**
     * The member captured when the dialog was built is the one demoted, whatever happens to the
     * lists later.
     */
    final ChatGroupMemberBean item;
    final GroupSetAdminActivity outer;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("GroupSetAdminActivity.java", GroupSetAdminActivity$4.class);
        joinPointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.activity.GroupSetAdminActivity$4", "android.view.View", "v", "", "void"), 178);
    }

    GroupSetAdminActivity$4(GroupSetAdminActivity groupSetAdminActivity, ChatGroupMemberBean chatGroupMemberBean) {
        this.outer = groupSetAdminActivity;
        this.item = chatGroupMemberBean;
    }

    static final void onClickBody(GroupSetAdminActivity$4 listener, View view, JoinPoint proceedingJoinPoint) {
        // false selects the MEMBER role. The request is subscribed on io, so the dialog closes
        // here without waiting for the server reply.
        listener.outer.andOrRemoveAdminRequest(listener.item, false);
        listener.outer.dialogBuilder.dismiss();
        // Clearing the reference lets onStop's null check skip a dialog that is already dismissed.
        listener.outer.dialogBuilder = null;
    }

    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this, view);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] args = new Object[]{this, view, joinPoint};
            manager.methodAroundClick(new GroupSetAdminActivity$4$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked Throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
