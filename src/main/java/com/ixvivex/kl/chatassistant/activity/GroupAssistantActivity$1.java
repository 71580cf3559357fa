/*
 * Click listener for the create entry of GroupAssistantActivity; its body opens contact selection
 * for a new batch message. onClick does not run that body itself. It builds a join point for the
 * click, packs the listener, view and join point into a GroupAssistantActivity$1$AjcClosure1, and
 * hands that to AspectViewClickManager.methodAroundClick. The closure later calls
 * onClick_aroundBody0.
 */
package com.ixvivex.kl.chatassistant.activity;

import android.view.View;

import com.ixvivex.kl.contactlist.activity.SelectContactsActivity;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GroupAssistantActivity$1 implements View.OnClickListener {
    /**
     * Static description of onClick, filled once by the static initializer before any click can
     * build a join point from it.
     */
    private static JoinPoint.StaticPart clickPoint = null;
    final GroupAssistantActivity activity;

    GroupAssistantActivity$1(GroupAssistantActivity activity) {
        this.activity = activity;
    }

    static final void onClick_aroundBody0(GroupAssistantActivity$1 listener, View v, JoinPoint joinPoint) {
        SelectContactsActivity.selectContact2MassInfo(listener.activity);
    }

    // the click is routed through the click aspect, which decides whether the body runs
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            manager.methodAroundClick(new GroupAssistantActivity$1$AjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("GroupAssistantActivity.java", GroupAssistantActivity$1.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.chatassistant.activity.GroupAssistantActivity$1", "android.view.View", "v", "", "void"), 81);
    }

    static {
        ajc$preClinit();
    }
}
