/*
 * Wraps the click-handling body of the search activity as an AspectJ around closure, unpacking the
 * activity, view and join point from its captured state.
 */
package com.ixvivex.kl.collect.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * When the click aspect proceeds, run casts the three captured state slots and calls the static
 * click body; it always returns null because that body is void.
 */
public class SearchCollectActivity$AjcClosure1 extends AroundClosure {
	public SearchCollectActivity$AjcClosure1(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = this.state;
		SearchCollectActivity.onClick_aroundBody0((SearchCollectActivity) state[0], (View) state[1], (JoinPoint) state[2]);
		return null;
	}
}
