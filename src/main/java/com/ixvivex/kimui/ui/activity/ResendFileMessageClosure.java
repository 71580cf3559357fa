/*
 * Lets an AspectJ around advice proceed into SessionActivity.resendFileMessage_aroundBody14. run
 * reads the state as activity, message, boxed int and join point, and unboxes the int with
 * Conversions.intValue.
 */
package com.ixvivex.kimui.ui.activity;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResendFileMessageClosure extends AroundClosure {

    public ResendFileMessageClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = getState();
        SessionActivity.resendFileMessage_aroundBody14((SessionActivity) state[0], (KMessage) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
