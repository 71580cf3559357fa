/*
 * Carries the activity, the clicked view and the join point into the click advice, then runs the
 * activity's static click dispatch with them when invoked.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickClosure extends AroundClosure {
    public OnClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        NameAuthenticationActivity.onClickAround((NameAuthenticationActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
