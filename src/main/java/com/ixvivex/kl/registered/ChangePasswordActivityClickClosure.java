/*
 * Holds the activity, clicked view and join point as closure state so the click aspect can
 * proceed; run ignores its args and calls onClickAroundBody with that state.
 */
package com.ixvivex.kl.registered;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChangePasswordActivityClickClosure extends AroundClosure {
    public ChangePasswordActivityClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        {
            ChangePasswordActivity.onClickAroundBody((ChangePasswordActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        }
        return null;
    }
}
