/*
 * Replays ContactListFragment.onClickBody for AspectJ around advice from arguments captured at
 * construction.
 */
package com.ixvivex.kl.contactlist.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickClosure extends AroundClosure {
    public OnClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Ignores run's args; the state order must be fragment, view, join point, or these casts
        // throw.
        ContactListFragment.onClickBody((ContactListFragment)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
