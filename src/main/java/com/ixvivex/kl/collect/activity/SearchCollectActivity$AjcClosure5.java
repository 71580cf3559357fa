/*
 * Wraps the download body of the search activity as an AspectJ around closure, unpacking the
 * activity, file id, source type and join point from its state.
 */
package com.ixvivex.kl.collect.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchCollectActivity$AjcClosure5 extends AroundClosure {
	public SearchCollectActivity$AjcClosure5(Object[] args) { super(args); }
	/**
	 * The state order (activity, url, source type, join point) must match the array built in
	 * download, or these casts fail.
	 */
	public Object run(Object[] args) {
		Object[] state = this.state;
		SearchCollectActivity.download_aroundBody4((SearchCollectActivity) state[0], (String) state[1], (String) state[2], (JoinPoint) state[3]);
		return null;
	}
}
