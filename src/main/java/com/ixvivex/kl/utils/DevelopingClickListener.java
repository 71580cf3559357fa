/*
 * Wraps a caller's click listener for the one button of the notice from
 * MultipleShowDialog.developingDialog(Context, String, OnClickListener). A click builds an AspectJ
 * join point from the static part made at class load. It packs this listener, the view and that
 * join point into DevelopingClickListenerAjcClosure1 and hands the closure to
 * AspectViewClickManager's around advice. onClickBody runs when the closure's run is called.
 */
package com.ixvivex.kl.utils;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 提示功能暂未开通
 */
final class DevelopingClickListener implements View.OnClickListener {
	/**
	 * Built once by the static initializer, before any click can arrive, and reused by every
	 * instance.
	 */
	private static JoinPoint.StaticPart onClickStaticPart = null;
	final View.OnClickListener buttonListener;

	static {
		initStaticParts();
	}

	/** 生成onClick的切面连接点描述 */
	private static void initStaticParts() {
		Factory factory = new Factory("MultipleShowDialog.java", DevelopingClickListener.class);
		onClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.utils.DevelopingClickListener", "android.view.View",
						"arg0", "", "void"), 69);
	}

	DevelopingClickListener(View.OnClickListener listener) {
		this.buttonListener = listener;
	}

	/**
	 * Calls the wrapped listener first, or skips it when null, then dismisses the builder held in
	 * MultipleShowDialog's static field and nulls both static fields. If the wrapped listener
	 * throws, the dismiss and reset do not happen.
	 */
	static final void onClickBody(DevelopingClickListener listener, View arg0, JoinPoint joinPoint) {
		View.OnClickListener buttonListener = listener.buttonListener;
		if (buttonListener != null)
			buttonListener.onClick(arg0);
		MultipleShowDialog.dialogBuilder.dismiss();
		MultipleShowDialog.effectstype = null;
		MultipleShowDialog.dialogBuilder = null;
	}

	@Override
	public void onClick(View arg0) {
		try {
			JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, arg0);
			AspectViewClickManager manager = AspectViewClickManager.aspectOf();
			Object[] state = {this, arg0, joinPoint};
			manager.methodAroundClick(new DevelopingClickListenerAjcClosure1(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			// Lets any Throwable from the advice, checked ones included, leave onClick unwrapped
			// even though onClick declares none.
			throw rethrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
