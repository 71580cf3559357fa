/*
 * Lets around-advice resume a click: run unpacks the activity, clicked view and join point from
 * state, in that order, and calls the static click body.
 */
package com.ixvivex.kl.search.marriage;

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
        PostMarriageActivity.onClickAroundBody((PostMarriageActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;

    }
}
