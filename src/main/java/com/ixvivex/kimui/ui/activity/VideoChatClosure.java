/*
 * Lets an AspectJ around advice proceed into SessionActivity.videoChat_aroundBody8, using the
 * activity and join point stored in the closure state.
 */
package com.ixvivex.kimui.ui.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VideoChatClosure extends AroundClosure {

    public VideoChatClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = getState();
        SessionActivity.videoChat_aroundBody8((SessionActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
