/*
 * Carries the activity, clicked view and join point in its state array so that the around advice
 * can run the click handling through onClickBody when it calls run, which then returns null.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GestureVerificationActivity$AjcClosure1 extends AroundClosure {
    public GestureVerificationActivity$AjcClosure1(Object[] args) {
        super(args);

    }

    @Override
    public Object run(Object[] args) {
        GestureVerificationActivity.onClickBody((GestureVerificationActivity) this.state[0],
                (View) this.state[1],
                (JoinPoint) this.state[2]);
        return null;
    }
}
