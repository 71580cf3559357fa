/*
 * Lets an AspectJ around advice proceed into SessionActivity.smallVideoChat_aroundBody4, unpacking
 * the activity and join point from the closure state.
 */
package com.ixvivex.kimui.ui.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SmallVideoChatClosure extends AroundClosure {

    public SmallVideoChatClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = getState();
        SessionActivity.smallVideoChat_aroundBody4((SessionActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
