/*
 * Lets an AspectJ around advice proceed into SessionActivity.audioChat_aroundBody6, using the
 * activity and join point stored in the closure state.
 */
package com.ixvivex.kimui.ui.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioChatClosure extends AroundClosure {

    public AudioChatClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = getState();
        SessionActivity.audioChat_aroundBody6((SessionActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
