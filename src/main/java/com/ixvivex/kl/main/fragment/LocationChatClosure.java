package com.ixvivex.kl.main.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationChatClosure extends AroundClosure {
    public LocationChatClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // args is ignored. The state must be {fragment, joinPoint}, matching the array built in
        // locationChat.
        Object[] obj = this.state;
        NearPersonFragment.locationChat_aroundBody0((NearPersonFragment) obj[0], (JoinPoint) obj[1]);
        return null;
    }
}
