package com.ixvivex.kl.personalhomepage.user;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EditInformationActivity$AjcClosure1 extends AroundClosure {
    public EditInformationActivity$AjcClosure1(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] objArr2 = this.state;
        EditInformationActivity.onClick_aroundBody0((EditInformationActivity) objArr2[0], (View) objArr2[1], (JoinPoint) objArr2[2]);
        return null;
    }
}
