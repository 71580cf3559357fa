/*
 * Runs the click-handling body of EditInformationActivity as an AspectJ around-closure. The state
 * array holds the activity, the clicked View and the JoinPoint, in that order, and run forwards
 * them to onClick_aroundBody0.
 */
package com.ixvivex.kl.personalhomepage.user;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EditInformationActivity$AjcClosure1 extends AroundClosure {
    public EditInformationActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        EditInformationActivity.onClick_aroundBody0((EditInformationActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
