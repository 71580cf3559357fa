/*
 * Holds the activity, clicked view and join point in its state array and, when the click aspect
 * proceeds, runs GuidePageActivity's click body with them.
 */
package com.ixvivex.kl.main.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuidePageActivity$AjcClosure1 extends AroundClosure {
    public GuidePageActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public java.lang.Object run(Object[] args) {
        Object[] state = this.state;
        GuidePageActivity.onClick_aroundBody0((GuidePageActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
