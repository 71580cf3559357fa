/*
 * Around-advice closure that carries the dialog, the clicked view and the join point as its state,
 * and runs the dialog's click body when the aspect proceeds.
 */
package com.ixvivex.kl.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomListDialogClickClosure extends AroundClosure {
    public CustomListDialogClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Ignores the args passed to run and unpacks the state stored at construction, in the
        // order onClick built it: dialog, view, join point. Returns null because the target method
        // is void.
        Object[] state = this.state;
        CustomListDialog.onClick_aroundBody0((CustomListDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
