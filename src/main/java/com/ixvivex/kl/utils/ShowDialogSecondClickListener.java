/*
 * Wraps the listener for button 2 of MultipleShowDialog.showDialog, which is the leftListener
 * argument. A click creates an AspectJ join point from the static part prepared at class load. It
 * stores the join point with this listener and the view in
 * ShowDialogSecondClickListenerAjcClosure1 and hands that closure to AspectViewClickManager's
 * around advice. onClickBody runs when the closure's run is invoked.
 */
package com.ixvivex.kl.utils;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 两个按钮消息框
 */
final class ShowDialogSecondClickListener implements View.OnClickListener {
	/**
	 * Filled once in the static initializer, before any instance exists.
	 */
	private static JoinPoint.StaticPart onClickStaticPart = null;
	final View.OnClickListener button2Listener;

	static {
		initStaticParts();
	}

	/** 生成onClick的切面连接点描述 */
	private static void initStaticParts() {
		Factory factory = new Factory("MultipleShowDialog.java", ShowDialogSecondClickListener.class);
		onClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.utils.ShowDialogSecondClickListener", "android.view.View",
						"v", "", "void"), 157);
	}

	ShowDialogSecondClickListener(View.OnClickListener onClickListener) {
		this.button2Listener = onClickListener;
	}

	/**
	 * Calls button2Listener first, skipping null, then dismisses the stored builder and clears
	 * both static fields. The builder field must still be set here, and an exception from the
	 * listener skips the dismiss.
	 */
	static final void onClickBody(ShowDialogSecondClickListener listener, View v, JoinPoint joinPoint) {
		View.OnClickListener button2Listener = listener.button2Listener;
		if (button2Listener != null) {
			button2Listener.onClick(v);
		}
		MultipleShowDialog.dialogBuilder.dismiss();
		MultipleShowDialog.effectstype = null;
		MultipleShowDialog.dialogBuilder = null;
	}

	@Override
	public void onClick(View v) {
		try {
			JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
			AspectViewClickManager manager = AspectViewClickManager.aspectOf();
			Object[] state = {this, v, joinPoint};
			manager.methodAroundClick(new ShowDialogSecondClickListenerAjcClosure1(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			// The generic rethrow throws the caught throwable itself, unwrapped, even when it is
			// checked.
			throw rethrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
