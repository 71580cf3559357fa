/*
 * Wraps PrivacySettingsActivity's own row clicks as an AspectJ AroundClosure that calls
 * onClick_aroundBody0 when the click aspect proceeds.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PrivacySettingsActivity$AjcClosure1 extends AroundClosure {
    public PrivacySettingsActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The slots follow the array from PrivacySettingsActivity.onClick: activity, clicked view,
        // then join point.
        PrivacySettingsActivity.onClick_aroundBody0((PrivacySettingsActivity) state[0], (View) state[1] , (JoinPoint) state[2]);
        return null;
    }
}
