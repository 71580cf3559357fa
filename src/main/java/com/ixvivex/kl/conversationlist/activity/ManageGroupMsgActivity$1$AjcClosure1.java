/*
 * Packs a click listener, its view and a join point so that AspectJ around advice can proceed into
 * the listener's click body.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ManageGroupMsgActivity$1$AjcClosure1 extends AroundClosure {
    public ManageGroupMsgActivity$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unpacks the state in the same order ManageGroupMsgActivity$1.onClick stores it:
        // listener, view, then join point.
        ManageGroupMsgActivity$1.onClick_aroundBody0((ManageGroupMsgActivity$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
