/*
 * Around closure that runs VerifyClickListener's click body when the click aspect invokes it. It
 * casts the stored listener, view and join point back in the order the listener's onClick packed
 * them.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChangePhoneVerifyClickClosure extends AroundClosure {
    public ChangePhoneVerifyClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChangePhoneActivity.VerifyClickListener.onClickAroundBody((ChangePhoneActivity.VerifyClickListener) state[0],
                (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
