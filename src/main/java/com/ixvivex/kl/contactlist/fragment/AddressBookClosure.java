/*
 * Replays ContactListFragment.addressBookBody for AspectJ around advice from arguments captured at
 * construction.
 */
package com.ixvivex.kl.contactlist.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AddressBookClosure extends AroundClosure {
    public AddressBookClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Ignores run's args; the state array must hold the fragment at index 0 and the join point
        // at 1.
        ContactListFragment.addressBookBody((ContactListFragment)state[0], (JoinPoint)state[1]);
        return null;
    }
}
