/*
 * Closes the one-button notice from MultipleShowDialog.developingDialog(Context, String); it wraps
 * no caller listener. The click goes through AspectViewClickManager's around advice by way of
 * DismissClickListenerAjcClosure1, whose run calls onClickBody. onClickBody then dismisses the
 * stored builder and resets MultipleShowDialog's static fields.
 */
package com.ixvivex.kl.utils;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 提示功能暂未开通
 */
final class DismissClickListener implements View.OnClickListener {
	private static JoinPoint.StaticPart onClickStaticPart = null;

	static {
		initStaticParts();
	}

	/** 生成onClick的切面连接点描述 */
	private static void initStaticParts() {
		Factory factory = new Factory("MultipleShowDialog.java", DismissClickListener.class);
		onClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.utils.DismissClickListener", "android.view.View",
						"arg0", "", "void"), 46);
	}

	/**
	 * Dismisses whatever builder MultipleShowDialog.dialogBuilder holds at click time, so that
	 * field must still be set when this runs.
	 */
	static final void onClickBody(DismissClickListener listener, View arg0, JoinPoint joinPoint) {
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
			manager.methodAroundClick(new DismissClickListenerAjcClosure1(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			// Rethrows the advice's throwable as is, without wrapping it.
			throw rethrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
