package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * An around closure whose run hands the stored click state to
 * NameAuthenticationActivity.onClickAround.
 */
public class OnClickClosure extends AroundClosure {
    public OnClickClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] objArr2 = this.state;
        // Unpacks the state in the order activity, view, join point.
        NameAuthenticationActivity.onClickAround((NameAuthenticationActivity) objArr2[0], (View) objArr2[1], (JoinPoint) objArr2[2]);
        return null;
    }
}
