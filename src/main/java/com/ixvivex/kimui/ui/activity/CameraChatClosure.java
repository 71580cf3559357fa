/*
 * Lets an AspectJ around advice proceed into SessionActivity.cameraChat_aroundBody2, using the
 * activity and join point stored in the closure state.
 */
package com.ixvivex.kimui.ui.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CameraChatClosure extends AroundClosure {

    public CameraChatClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = getState();
        SessionActivity.cameraChat_aroundBody2((SessionActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
