/*
 * Closure the click aspect runs to carry out a download click. run unpacks the state array built
 * in ItemListener.onDownloadClick and calls onDownloadClickAroundBody with it, returning null.
 */
package com.ixvivex.kl.expression.activity;

import com.ixvivex.kuliaobase.data.bean.ExpressionPackageBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ItemListenerDownloadClosure extends AroundClosure {

	public ItemListenerDownloadClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Uses the state given to the constructor, not the args passed to run.
		ItemListener.onDownloadClickAroundBody((ItemListener) state[0], (ExpressionPackageBean) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
