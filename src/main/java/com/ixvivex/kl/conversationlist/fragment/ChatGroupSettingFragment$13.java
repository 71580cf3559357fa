/*
 * The cancel button of the quit-or-dissolve dialog. It is dispatched through
 * AspectViewClickManager the same way as the confirm button: onClick packs the listener, view and
 * join point into a closure, and handleClick runs only when the advice proceeds with it.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChatGroupSettingFragment$13 implements View.OnClickListener {
	final ChatGroupSettingFragment outer;

	ChatGroupSettingFragment$13(ChatGroupSettingFragment fragment) {
		this.outer = fragment;
	}

	@Override
	public void onClick(View v) {
		JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);

		try {
			AspectViewClickManager manager = AspectViewClickManager.aspectOf();
			Object[] args = new Object[]{this, v, point};
			manager.methodAroundClick((new ChatGroupSettingFragment$13$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("ChatGroupSettingFragment.java", ChatGroupSettingFragment$13.class);
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.conversationlist.fragment.ChatGroupSettingFragment$13", "android.view.View", "v", "", "void"), 1103);
	}

	static {
		ajc$preClinit();
	}

	static final void handleClick(ChatGroupSettingFragment$13 listener, View v, JoinPoint point) {
		// Only closes the dialog and clears the fragment's shared reference; no request is made.
		// The null check allows for onStop having cleared dialogBuilder first.
		if (listener.outer.dialogBuilder != null) {
			listener.outer.dialogBuilder.dismiss();
		}

		listener.outer.dialogBuilder = null;
	}

	private static JoinPoint.StaticPart onClickJoinPoint;

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T) e;
	}
}
