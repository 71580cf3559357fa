/*
 * Wraps the file-opening body of the search activity as an AspectJ around closure, unpacking the
 * activity, local path and join point from its state.
 */
package com.ixvivex.kl.collect.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchCollectActivity$AjcClosure3 extends AroundClosure {
	public SearchCollectActivity$AjcClosure3(Object[] args) { super(args); }
	/**
	 * The closure ignores the run arguments and reads the values captured at construction, so the
	 * path opened is the one passed to openFile.
	 */
	public Object run(Object[] args) {
		Object[] state = this.state;
		SearchCollectActivity.openFile_aroundBody2((SearchCollectActivity) state[0], (String) state[1], (JoinPoint) state[2]);
		return null;
	}
}
