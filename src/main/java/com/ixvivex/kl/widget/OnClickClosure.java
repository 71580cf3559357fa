/*
 * Unpacks the dialog, the clicked view and the join point from the closure state and passes them
 * to SelectedIndustryDialog.handleClick, returning null because onClick returns nothing.
 */
package com.ixvivex.kl.widget;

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
        SelectedIndustryDialog.handleClick((SelectedIndustryDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
