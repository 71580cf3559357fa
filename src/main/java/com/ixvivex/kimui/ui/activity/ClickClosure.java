/*
 * Carries the activity, the clicked view and the join point, in that order as onClick builds the
 * array, so the click aspect's around advice can run KAudioActivity.handleClick when it proceeds.
 */
package com.ixvivex.kimui.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClickClosure extends AroundClosure {
    public ClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        KAudioActivity.handleClick((KAudioActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
