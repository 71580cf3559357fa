/*
 * Lets an AspectJ around advice proceed into SessionActivity.locationChat_aroundBody0, unpacking
 * the activity and join point stored in the closure state.
 */
package com.ixvivex.kimui.ui.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationChatClosure extends AroundClosure {

    public LocationChatClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = getState();
        SessionActivity.locationChat_aroundBody0((SessionActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
