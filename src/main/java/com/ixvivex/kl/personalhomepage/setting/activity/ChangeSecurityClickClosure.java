/*
 * Around closure that runs ChangeSecurityActivity's click body when the click aspect invokes it,
 * casting its state slots back to activity, view and join point.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChangeSecurityClickClosure extends AroundClosure {
    public ChangeSecurityClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChangeSecurityActivity.onClickAroundBody((ChangeSecurityActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        // The wrapped body returns void, so null is the only result.
        return null;
    }
}
