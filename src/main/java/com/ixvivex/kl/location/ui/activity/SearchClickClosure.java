/*
 * Bundles a search click's listener, view and join point so that, when run, this closure calls
 * SearchClickListener.performSearch with them.
 */
package com.ixvivex.kl.location.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchClickClosure extends AroundClosure {
    public SearchClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SearchClickListener.performSearch((SearchClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
