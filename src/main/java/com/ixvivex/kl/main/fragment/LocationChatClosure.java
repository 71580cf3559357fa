/*
 * Holds a NearPersonFragment and its join point so the permission aspect can run locationChat's
 * body, which starts location, by calling run.
 */
package com.ixvivex.kl.main.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationChatClosure extends AroundClosure {
    public LocationChatClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        NearPersonFragment.locationChat_aroundBody0((NearPersonFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
