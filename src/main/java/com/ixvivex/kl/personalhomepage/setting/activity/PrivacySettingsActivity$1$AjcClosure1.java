/*
 * Wraps the cancel-button click of the sync-signature dialog as an AspectJ AroundClosure, so the
 * click aspect can run PrivacySettingsActivity$1.onClick_aroundBody0 when it proceeds.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PrivacySettingsActivity$1$AjcClosure1 extends AroundClosure {
    public PrivacySettingsActivity$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The slots follow the array that PrivacySettingsActivity$1.onClick builds: listener,
        // view, then join point.
        PrivacySettingsActivity$1.onClick_aroundBody0((PrivacySettingsActivity$1) state[0], (View) state[1] , (JoinPoint) state[2]);
        return null;
    }
}
